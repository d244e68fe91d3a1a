/*
 * Manages the app's Bluetooth LE connections through a singleton that loads saved devices from the
 * repository, decides whether to scan first, and opens GATT connections that report to
 * GattEventHandler. devicesByAddress, keyed by MAC address, is shared with the OperationQueue and
 * the event handler, and all three update the same GattConnection records. connectAllDevices is
 * the main entry point: it stops scans, refreshes error states, and then either schedules a scan
 * with a two-minute fallback or connects directly through connectKnownDevices, scheduleConnect and
 * connectDevice on the main thread. A broadcast receiver tracks adapter state changes and forwards
 * them to stateListener.
 */
package app.records.dao;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import eu.soltavia.findairble.database.SavedDevices;
import eu.soltavia.findairble.managers.FindAirSDK;
import eu.soltavia.findairble.services.DeviceSearchService;

import exceptions.BluetoothException;
import sdk.gatt.ConnectionListener;
import sdk.gatt.GattConnection;
import sdk.gatt.GattHandler;
import sdk.gatt.operation.OperationQueue;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class BleDeviceManager {

    /**
     * Called for each advertisement a scan reports, together with its signal strength.
     */
    public interface ScanResultListener {
        void onDeviceFound(BluetoothDevice device, int rssi);
    }

    /**
     * Receives bluetoothState after each adapter state broadcast.
     */
    public interface StateListener {
        void onStateChanged(int stateCode);
    }

    /**
     * One of five characteristics that GattEventHandler caches after service discovery and enables
     * notifications on.
     */
    public static final UUID characteristicA004 = UUID.fromString("0000a004-0000-1000-8000-00805f9b34fb");
    public static final UUID characteristicA001 = UUID.fromString("0000a001-0000-1000-8000-00805f9b34fb");
    public static final UUID characteristicA002 = UUID.fromString("0000a002-0000-1000-8000-00805f9b34fb");
    public static final UUID characteristicA003 = UUID.fromString("0000a003-0000-1000-8000-00805f9b34fb");
    public static final UUID characteristicA005 = UUID.fromString("0000a005-0000-1000-8000-00805f9b34fb");
    /**
     * The singleton, created by getInstance, which also registers stateReceiver once.
     */
    public static BleDeviceManager instance = null;
    /**
     * Built over devicesByAddress. GattEventHandler advances it with operationCompleted and may
     * replace it.
     */
    public OperationQueue operationQueue;
    /**
     * Keyed by MAC address. The same map backs operationQueue and is read and written by
     * GattEventHandler callbacks.
     */
    public HashMap<String, GattConnection> devicesByAddress = new HashMap<>();
    /**
     * Must be set before connections deliver characteristic data, because GattEventHandler calls
     * it without a null check.
     */
    public ConnectionListener serviceCallbacks;
    /**
     * GattEventHandler also calls this without a null check, for every connect and disconnect
     * report.
     */
    public GattHandler serviceStatusListener;
    /**
     * Address of a device to connect that may not be saved yet. connectAllDevices adds it when it
     * is set, and GattEventHandler clears it once that device registers.
     */
    public String targetAddress = "";
    public final BluetoothAdapter bluetoothAdapter;
    public final BluetoothManager bluetoothManager;
    /**
     * The weak reference does not keep the context alive, so getContext can return null.
     */
    public final WeakReference<Context> contextRef;

    /**
     * Legacy scan callbacks still running. startLeScan stops and clears them before starting any
     * new scan.
     */
    public ArrayList<BluetoothAdapter.LeScanCallback> leScanCallbacks = new ArrayList<>();
    public ArrayList<ScanCallback> scanCallbacks = new ArrayList<>();
    /**
     * Runs connection timeouts on the main thread; onConnectionStateChange removes them from this
     * handler.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds 1 when the adapter is on, 0 when it is off, or the platform's turning-on or
     * turning-off constant while it is changing.
     */
    public int bluetoothState;
    public StateListener stateListener;

    /**
     * Runs on the main thread via scheduleConnect. It closes any previous GATT client, then
     * connects with autoConnect set to retrying. retrying is cleared for devices whose type is not
     * LE-only, so those get a direct connection. Only direct connections arm the 35-second
     * timeoutTask, which onConnectionStateChange cancels.
     */
    private void connectDevice(GattConnection connection) {
        if (connection.gatt != null) {
            connection.gatt.close();
        }
        if (connection.retrying) {
            if (connection.device.getType() != BluetoothDevice.DEVICE_TYPE_LE) {
                connection.retrying = false;
            } else {
                Log.d("findAir", "connectToDeviceOnMainThread autoconnect: " + connection.device.getAddress());
            }
        }
        // New records, such as the target device, enter the shared map here so that callbacks can
        // find them.
        if (!devicesByAddress.containsKey(connection.device.getAddress())) {
            devicesByAddress.put(connection.device.getAddress(), connection);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and later the LE transport is requested explicitly; older levels use the
            // overload without a transport.
            connection.gatt = connection.device.connectGatt(getContext(), connection.retrying, new GattEventHandler(this), BluetoothDevice.TRANSPORT_LE);
            if (!connection.retrying) {
                mainHandler.postDelayed(connection.timeoutTask, 35000L);
            }
        } else {
            connection.gatt = connection.device.connectGatt(getContext(), connection.retrying, new GattEventHandler(this));
            if (!connection.retrying) {
                mainHandler.postDelayed(connection.timeoutTask, 35000L);
            }
        }
    }

    public void closeAllGatts() {
        Log.d("findairone", "close all gatts");
        // With enable false, startLeScan only tears down existing scan callbacks.
        startLeScan(null, false, false, null);
        for (GattConnection connection : devicesByAddress.values()) {
            // Queued operations for the device are dropped before its connection closes.
            operationQueue.removeOperations(connection.device.getAddress());
            connection.close();
        }
    }

    public void connectAllDevices() {
        Log.d("findAir", "connecting to all Devices");
        startLeScan(null, false, false, null);
        // Works on a copy, so the target device can be added without placing it in
        // devicesByAddress yet.
        HashMap<String, GattConnection> devicesToConnect = new HashMap<>();
        if (devicesByAddress != null && !devicesByAddress.isEmpty()) {
            devicesToConnect.putAll(devicesByAddress);
        }
        if (!targetAddress.matches("")) {
            BluetoothDevice targetDevice = bluetoothAdapter.getRemoteDevice(targetAddress);
            if (targetDevice != null && !devicesToConnect.containsKey(targetAddress)) {
                devicesToConnect.put(targetAddress, new GattConnection(targetDevice));
            }
        }
        // Error codes 2 and 6 are kept; every other code is reset to 1 when the adapter is on and
        // 0 when it is off. For example, errors 3 with Bluetooth on becomes 1. This loop covers
        // saved devices only, not the added target.
        for (GattConnection connection : devicesByAddress.values()) {
            if (connection.errors != 2 && connection.errors != 6) {
                connection.errors = bluetoothAdapter.isEnabled() ? 1 : 0;
                devicesByAddress.put(connection.device.getAddress(), connection);
            }
            Log.d("findairone", "connection state: " + connection.device.getAddress() + " " + connection.errors);
        }
        // Device info is refreshed even when the adapter is off, because this runs before the
        // early return.
        FindAirSDK.getInstance(getContext()).updateDevicesInfo();
        if (!bluetoothAdapter.isEnabled()) {
            return;
        }
        // A scan is needed when some device is disconnected and not known to be LE-only; otherwise
        // the devices are connected right away.
        if (shouldScan(devicesToConnect)) {
            scheduleScan(devicesToConnect);
            return;
        }
        Log.d("findairone", "all devices are known, connect");
        connectKnownDevices(devicesToConnect);
    }

    /**
     * Stops scanning, then checks each device's GATT connection state under this object's lock.
     * Only a disconnected device that is not already connecting is flagged as connecting and
     * scheduled. The flag stops repeated calls from opening a second connection until
     * onConnectionStateChange clears it.
     */
    public final void connectKnownDevices(HashMap<String, GattConnection> devicesToConnect) {
        startLeScan(null, false, false, null);
        for (GattConnection deviceRec : devicesToConnect.values()) {
            synchronized(this){
                int state = bluetoothManager.getConnectionState(deviceRec.device, BluetoothProfile.GATT);
                Log.d("findairone", String.format("Device: %s, connection state: %d, isConnecting: %s, device type: %d, retry count: %d", deviceRec.device.getAddress(), state, deviceRec.connecting, deviceRec.device.getType(), deviceRec.attempts));
                if (state == BluetoothProfile.STATE_DISCONNECTED && !deviceRec.connecting) {
                    deviceRec.connecting = true;
                    // Only records already in the map are rewritten here; a new target record is
                    // added later by connectDevice.
                    if (devicesByAddress.containsKey(deviceRec.device.getAddress())) {
                        devicesByAddress.put(deviceRec.device.getAddress(), deviceRec);
                    }
                    Log.d("findairone", "Connecting - state connecting to " + deviceRec.device.getAddress());
                    scheduleConnect(deviceRec);
                }
            }
        }
    }

    /**
     * On API 21 and later, first makes sure periodic job 0 for DeviceSearchService exists. It then
     * posts connectDevice to the main thread whether or not a job was scheduled.
     */
    public final void scheduleConnect(GattConnection deviceRec) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Context context = getContext();
            if (!hasPendingJob(context)) {
                JobScheduler jobScheduler = (JobScheduler) context.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
                ComponentName serviceName = new ComponentName(context, DeviceSearchService.class);
                jobScheduler.cancel(0);
                JobInfo.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The period of 1,800,000 ms is 30 minutes, and API 24 and later also sets the
                    // flex window to the full 30 minutes. setPersisted keeps the job across
                    // reboots.
                    builder = new JobInfo.Builder(0, serviceName)
                            .setRequiresDeviceIdle(false)
                            .setRequiresCharging(false)
                            .setPeriodic(1800000L, 1800000L);
                } else {
                    builder = new JobInfo.Builder(0, serviceName)
                            .setPeriodic(1800000L);
                }
                JobInfo jobInfo = builder.setPersisted(true)
                       .build();
                Log.d("findairone", "setting scheduler");
                jobScheduler.schedule(jobInfo);
            }
        }
        new Handler(Looper.getMainLooper()).post( () -> connectDevice(deviceRec));
    }

    /**
     * Called from the repository callback started in the constructor. It builds a record for each
     * saved MAC, copying its authorization, GPS flag and expiry, and then runs connectAllDevices.
     * Records whose getRemoteDevice result is null are skipped.
     */
    private void loadSavedDevices(List<SavedDevices> records) {
        for (SavedDevices record : records) {
            BluetoothDevice rawDevice = bluetoothAdapter.getRemoteDevice(record.getMacAddress());
            if (rawDevice != null) {
                GattConnection connection = new GattConnection(rawDevice);
                connection.active = record.isAuthorized();
                connection.gps = record.isGps();
                connection.expiryDate = record.getExpirytyDate();
                devicesByAddress.put(record.getMacAddress(), connection);
            }
        }
        connectAllDevices();
    }

    /**
     * Returns true as soon as one device is disconnected and has any type other than LE-only, for
     * example DEVICE_TYPE_UNKNOWN. An empty map gives false.
     */
    public final boolean shouldScan(HashMap<String, GattConnection> devicesToConnect) {
        boolean isConnecting = false;
        for (GattConnection deviceRec : devicesToConnect.values()) {
            if (bluetoothManager.getConnectionState(deviceRec.device, BluetoothProfile.GATT) == BluetoothProfile.STATE_DISCONNECTED && deviceRec.device.getType() != BluetoothDevice.DEVICE_TYPE_LE) {
                isConnecting = true;
                Log.d("findAir", "should scan");
                break;
            }
        }
        return isConnecting;
    }

    /**
     * Builds the manager lazily and registers stateReceiver on the application context once; later
     * calls ignore the context passed in. Construction errors propagate as BluetoothException and
     * leave instance null.
     */
    public static BleDeviceManager getInstance(Context context) throws BluetoothException {
        if (instance == null) {
            instance = new BleDeviceManager(context);
            IntentFilter btStateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            context.getApplicationContext().registerReceiver(instance.stateReceiver, btStateFilter);
        }
        return instance;
    }

    public final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // For example, STATE_ON stores 1, STATE_OFF stores 0, and each turning state
                // stores its platform constant. Any other value, such as ERROR, leaves the state
                // unchanged but still notifies the listener.
                switch(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                    case BluetoothAdapter.STATE_ON:
                        bluetoothState = 1;
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        bluetoothState = BluetoothAdapter.STATE_TURNING_ON;
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        bluetoothState = 0;
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        bluetoothState = BluetoothAdapter.STATE_TURNING_OFF;
                        break;
                }
                if (stateListener != null) {
                    stateListener.onStateChanged(bluetoothState);
                }
            }
        }
    };

    /**
     * Throws when the BLE feature or the adapter is missing. Otherwise it records the initial
     * state and starts loading saved devices asynchronously, which ends in connectAllDevices.
     * getInstance registers the receiver only after this returns.
     */
    public BleDeviceManager(Context context) throws BluetoothException {
        this.contextRef = new WeakReference<>(context);
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            throw new BluetoothException("Device doesnt support BLE");
        } else {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter == null) {
                throw new BluetoothException("Bluetooth hardware not found :(");
            } else {
                bluetoothState = bluetoothAdapter.isEnabled() ? 1 : 0;
                // The queue receives the shared map, so both work on the same records.
                this.operationQueue = new OperationQueue(this.devicesByAddress);
                PuffRepository repo = new PuffRepository(context);
                repo.getAllDevices((data) -> loadSavedDevices(data));
            }
        }
    }

    private void connectDevices(HashMap<String, GattConnection> devicesToConnect) {
        connectKnownDevices(devicesToConnect);
    }

    /**
     * Starts a low-latency scan whose results go to onScanDeviceFound along with the fallback
     * runnable.
     */
    private void scanForDevices(HashMap<String, GattConnection> devicesToConnect, Handler handler, Runnable runnable) {
        startLeScan(null,true,false, (device, rssi) -> onScanDeviceFound(devicesToConnect, handler, runnable, device, rssi));
    }


    /**
     * Ends the scan phase early once a device with the expected name appears and shouldScan no
     * longer finds a disconnected non-LE device. Removing the runnable cancels the two-minute
     * fallback, so connectKnownDevices then runs only from here.
     */
    private void onScanDeviceFound(HashMap<String, GattConnection> devicesToConnect, Handler handler, Runnable runnable, BluetoothDevice device, int deviceRssi) {
        if (device.getName() != null && device.getName().equals("FindAir ONE") && !shouldScan(devicesToConnect)) {
            Log.d("findairone", "stop Scan, found all devices");
            handler.removeCallbacks(runnable);
            connectKnownDevices(devicesToConnect);
        }
    }

    /**
     * Reports whether job id 0, the id scheduleConnect uses, is pending.
     */
    public static boolean hasPendingJob(Context context) {
        boolean jobPending = false;
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo pending : scheduler.getAllPendingJobs()) {
            if (pending.getId() == 0) {
                jobPending = true;
                break;
            }

        }
        return jobPending;
    }

    /**
     * Always stops and forgets every earlier scan first, so calling it with enable false or a null
     * listener only stops scanning. Otherwise it starts one new scan. On API 21 and later this
     * uses the BluetoothLeScanner with an empty filter list in balanced or low-latency mode; on
     * older levels it uses the legacy adapter API.
     */
    public void startLeScan(BluetoothDevice device, boolean enable, boolean balanced, ScanResultListener listener) {
        for (BluetoothAdapter.LeScanCallback callback: leScanCallbacks) {
            bluetoothAdapter.stopLeScan(callback);
        }
        leScanCallbacks.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (ScanCallback callback: scanCallbacks) {
                BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
                // getBluetoothLeScanner returns null while the adapter is off, and stopping is
                // skipped in that case.
                if (scanner == null) continue;
                scanner.stopScan(callback);
            }
            scanCallbacks.clear();
        }
        if (enable && listener != null)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                ScanSettings settings = (balanced ? new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED) : new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)).build();
                ScanCallback callback = new ScanCallback() {
                    @Override
                    public void onScanResult(int callbackType, ScanResult result) {
                        super.onScanResult(callbackType, result);
                        listener.onDeviceFound(result.getDevice(), result.getRssi());
                        Log.d("#test", "scan result");
                        Log.d("#test", result.getDevice().getAddress());
                    }

                    @Override
                    public void onScanFailed(int errorCode) {
                        super.onScanFailed(errorCode);
                        // Any other failure restarts the same scan with the same arguments, which
                        // first stops this callback. Unsupported-feature and registration failures
                        // end scanning instead.
                        if (errorCode != SCAN_FAILED_FEATURE_UNSUPPORTED && errorCode != SCAN_FAILED_APPLICATION_REGISTRATION_FAILED)
                            startLeScan(device, enable, balanced, listener);
                    }
                };

                // The callback is recorded even when no scanner is available, so the next call
                // still tries to stop it.
                scanCallbacks.add(callback);
                BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
                if (scanner != null) {
                    scanner.startScan(Collections.emptyList(), settings, callback);
                }
            } else {
                BluetoothAdapter.LeScanCallback callback = new BluetoothAdapter.LeScanCallback() {
                    @Override
                    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                        listener.onDeviceFound(device, rssi);
                    }
                };
                leScanCallbacks.add(callback);
                bluetoothAdapter.startLeScan(callback);
            }
    }

    /**
     * Wraps connection.close in a Runnable that can be posted to a handler.
     */
    public final Runnable closeTask(GattConnection connection) {
        return () -> connection.close();
    }

    /**
     * Posts a fallback that connects after 120,000 ms (two minutes) regardless of scan results,
     * then posts the scan start. Both use the same handler, so onScanDeviceFound can cancel the
     * fallback.
     */
    public final void scheduleScan(HashMap<String, GattConnection> devicesToConnect) {
        Log.d("findairone", "setting scanning handler");
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable runnable = () -> connectDevices(devicesToConnect);
        handler.postDelayed(runnable, 120000L);
        handler.post(() -> scanForDevices(devicesToConnect, handler, runnable));
    }

    /**
     * Returns null once the context has been garbage collected.
     */
    public final Context getContext() {
        return contextRef.get();
    }
}
