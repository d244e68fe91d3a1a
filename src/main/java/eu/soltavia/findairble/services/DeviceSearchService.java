/*
 * Runs as a scheduled job that reconnects saved BLE devices. If any connection tracked by
 * BleDeviceManager is neither connected nor synced, it calls connectAllDevices. Otherwise, or when
 * a BluetoothException is thrown, it cancels the job with id 0.
 */
package eu.soltavia.findairble.services;

import app.records.dao.BleDeviceManager;
import sdk.gatt.GattConnection;

import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.util.Log;

import eu.soltavia.findairble.utils.FAStatics;

import exceptions.BluetoothException;

public class DeviceSearchService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d("inhalerble", "Search service invoked");
        try {
            BleDeviceManager bleDeviceManager = BleDeviceManager.getInstance(getApplicationContext());
            // look for a device that is neither connected nor synced
            boolean disconnectedFound = false;
            for (GattConnection deviceConnection : bleDeviceManager.devicesByAddress.values()) {
                // Here errors holds a state code: anything other than 2 or 6 (for example 0,
                // disconnected) counts as disconnected. An empty map leaves the flag false, and
                // the job is cancelled.
                if (deviceConnection.errors != FAStatics.STATE_CONNECTED
                        && deviceConnection.errors != FAStatics.STATE_SYNCED) {
                    disconnectedFound = true;
                    break;
                }
            }
            if (disconnectedFound) bleDeviceManager.connectAllDevices();
            else ((JobScheduler) getApplicationContext().getSystemService(JOB_SCHEDULER_SERVICE)).cancel(0);
        } catch (BluetoothException e) {
            e.printStackTrace();
            ((JobScheduler) getApplicationContext().getSystemService(JOB_SCHEDULER_SERVICE)).cancel(0);
        }
        // Returning false tells JobScheduler the work is already finished; onStopJob returning
        // false asks for no reschedule.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
