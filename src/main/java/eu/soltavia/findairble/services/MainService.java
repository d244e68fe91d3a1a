/*
 * Foreground service that turns inhaler usage records from GATT events into stored and uploaded
 * puffs. onCreate registers it as the connection manager's callbacks. Each time a device connects,
 * the service enables notifications and queues a read of the usage characteristic. Notified and
 * read values are both cut into 10-byte records, and each record is checked against the repository
 * so that a puff already stored is not handled twice. New puffs come back through sendPuff, which
 * adds the location when the device has GPS on, then uploads the puff and hands the result to the
 * SDK.
 */
package eu.soltavia.findairble.services;

import app.records.dao.BleDeviceManager;
import app.records.dao.LocationCallbacks;
import app.records.dao.LocationCompleteListener;
import app.records.dao.PuffRepository;
import app.records.dao.UsageClient;
import exceptions.BluetoothException;
import keys.UuidKey;
import sdk.gatt.ConnectionListener;
import sdk.gatt.GattConnection;
import sdk.gatt.GattHandler;
import sdk.gatt.operation.DescriptorWriteOperation;
import sdk.gatt.operation.ReadCharacteristicOperation;
import sdk.scan.ScanRecord;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

import eu.soltavia.findairble.database.Puffs;
import eu.soltavia.findairble.managers.FindAirSDK;
import eu.soltavia.findairble.utils.DeviceState;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.UUID;

/**
 * Foreground service that receives the GATT events of the inhalers and turns their usage records into puffs.
 * The FindAir ONE notifies each new usage on characteristic A001 and answers a read of A001 with its stored usages.
 * A value holds one or more records of 10 bytes, little-endian: counter state (uint16), device time (uint32, the
 * device clock in seconds when it sends) and usage time (uint32, the device clock in seconds at the puff).
 */
public class MainService extends Service implements ConnectionListener, GattHandler {
    /**
     * The standard BLE Client Characteristic Configuration descriptor; writing the
     * enable-notification value to it makes the peripheral notify on that characteristic.
     */
    private static final UUID CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int RECORD_SIZE = 10;

    public PuffRepository repository;
    private BleDeviceManager manager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        repository = new PuffRepository(this);
        // Notification channels exist only from API 26; older versions need none for the
        // foreground notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel("findair", "FindAir", NotificationManager.IMPORTANCE_MIN));
        }
        try {
            manager = BleDeviceManager.getInstance(getApplicationContext());
            // The service registers itself for both the status and the GATT callbacks on the
            // shared manager, so the manager's events land in the methods below.
            manager.serviceCallbacks = this;
            manager.serviceStatusListener = this;
        } catch (BluetoothException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FindAirSDK sdk = FindAirSDK.getInstance(getApplicationContext());
        // startForeground promotes the service using the SDK's notification; START_STICKY asks the
        // system to recreate the service after it is killed.
        startForeground(sdk.getServiceNotificationId(), sdk.getCustomNotification());
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onConnectionChanged(String address, int newState, int status) {
        GattConnection connection = manager.devicesByAddress.get(address);
        if (connection == null) return;
        // Any state other than connected, connecting included, is recorded as DISCONNECTED before
        // the SDK refreshes its device info.
        connection.errors = newState == BluetoothProfile.STATE_CONNECTED ? DeviceState.CONNECTED : DeviceState.DISCONNECTED;
        FindAirSDK.getInstance(getApplicationContext()).updateDevicesInfo();
        if (newState != BluetoothProfile.STATE_CONNECTED) return;
        // Every characteristic that has a configuration descriptor gets a notification-enable
        // write; characteristics without one are skipped.
        for (BluetoothGattCharacteristic characteristic : connection.characteristics.values()) {
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIGURATION);
            if (descriptor == null) continue;
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            manager.operationQueue.enqueue(new DescriptorWriteOperation(address, descriptor));
        }
        BluetoothGattCharacteristic usages = connection.characteristics.get(new UuidKey(BleDeviceManager.characteristicA001));
        // The read is queued after the descriptor writes. Its answer arrives in
        // onCharacteristicRead, which also marks the device synced.
        if (usages != null) manager.operationQueue.enqueue(new ReadCharacteristicOperation(address, usages));
    }

    @Override
    public void onCharacteristicChanged(String address, BluetoothGattCharacteristic characteristic) {
        readUsages(address, characteristic);
    }

    @Override
    public void onCharacteristicRead(String address, BluetoothGattCharacteristic characteristic) {
        readUsages(address, characteristic);
        GattConnection connection = manager.devicesByAddress.get(address);
        if (connection == null) return;
        // SYNCED is set once the read's records have been handed to the repository; the duplicate
        // checks themselves still run later on the database executor.
        connection.errors = DeviceState.SYNCED;
        FindAirSDK.getInstance(getApplicationContext()).updateDevicesInfo();
    }

    private void readUsages(String address, BluetoothGattCharacteristic characteristic) {
        // Only non-null values of characteristic A001 are parsed; everything else is ignored.
        if (!BleDeviceManager.characteristicA001.equals(characteristic.getUuid()) || characteristic.getValue() == null) return;
        ByteBuffer value = ByteBuffer.wrap(characteristic.getValue()).order(ByteOrder.LITTLE_ENDIAN);
        // Only whole records are read: a 25-byte value gives two records, and its last 5 bytes are
        // left unread.
        while (value.remaining() >= RECORD_SIZE) {
            // The counter is unsigned, so the mask keeps bytes FF FF as 65535 instead of -1.
            int counterState = value.getShort() & 0xFFFF;
            int deviceTime = value.getInt();
            int usageTime = value.getInt();
            Calendar calendar = Calendar.getInstance();
            // The puff's time is now, shifted back by how long before sending it happened: device
            // time 5000 and usage time 4400 give -600 s, ten minutes ago.
            calendar.add(Calendar.SECOND, usageTime - deviceTime);
            // Each record is looked up by MAC, counter and usage time; the ScanRecord built here
            // receives the stored puff, or null.
            repository.checkPuff(address, counterState, usageTime,
                    new ScanRecord(this, calendar, address, counterState, deviceTime, usageTime, 0));
        }
    }

    // a new puff: with the location when its device has GPS on, then the usage upload and the SDK
    public void sendPuff(Puffs puff) {
        // The work is posted to the main looper, so the connection lookup and the location request
        // run there whatever thread calls this.
        mainHandler.post(() -> {
            GattConnection connection = manager.devicesByAddress.get(puff.getMacAddress());
            if (connection != null && connection.gps) {
                FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(this);
                client.getLastLocation().addOnCompleteListener(
                        new LocationCompleteListener(new LocationCallbacks(), this, new ServiceLocationListener(puff), client));
            } else {
                upload(puff);
            }
        });
    }

    private void upload(Puffs puff) {
        // Whatever the upload answers, including the status-null answer for no network or a
        // failure, goes to the SDK's processNewUsage together with the puff and its Usage.
        UsageClient.send(this, puff, response ->
                FindAirSDK.getInstance(getApplicationContext()).processNewUsage(puff, PuffRepository.toUsage(puff), response));
    }

    /**
     * Receives the location for one puff and stores the coordinates before uploading, so both the
     * saved row and the sent JSON carry them.
     */
    public class ServiceLocationListener implements LocationCallbacks.LocationSink {
        private final Puffs puff;

        public ServiceLocationListener(Puffs puff) {
            this.puff = puff;
        }

        @Override
        public void onLocation(Location location) {
            puff.setLatitude(location.getLatitude());
            puff.setLongitude(location.getLongitude());
            repository.updatePuff(puff);
            upload(puff);
        }
    }
}
