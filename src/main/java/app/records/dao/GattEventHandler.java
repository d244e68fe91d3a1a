/*
 * Handles GATT callbacks for connections opened by BleDeviceManager, updating the manager's shared
 * device map and advancing its operation queue. A connect cancels the connection timeout, clears
 * the connecting flag and enqueues service discovery, first registering unsaved devices from the
 * repository. Discovery caches five characteristics, enables their notifications and reports the
 * connection to serviceStatusListener. Read, write and descriptor callbacks call
 * operationCompleted whatever their status, so the next queued operation can run; failed reads and
 * descriptor writes also disconnect. A disconnect closes the client on the main thread and reports
 * it.
 */
package app.records.dao;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import eu.soltavia.findairble.database.SavedDevices;

import keys.UuidKey;
import sdk.gatt.GattConnection;
import sdk.gatt.operation.DiscoverServicesOperation;
import sdk.gatt.operation.OperationQueue;

import java.io.Serializable;
import java.util.ConcurrentModificationException;
import java.util.HashMap;

public class GattEventHandler extends BluetoothGattCallback {

    /**
     * All state lives in the manager, so each handler created per connectGatt call holds nothing
     * of its own.
     */
    public final BleDeviceManager manager;

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            GattConnection device = manager.devicesByAddress.get(gatt.getDevice().getAddress());
            if (device == null) {
            }
        }
    }

    public GattEventHandler(BleDeviceManager manager) {
        this.manager = manager;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        // Forwards each notification with the device address. Notifications do not advance the
        // queue.
        manager.serviceCallbacks.onCharacteristicChanged(gatt.getDevice().getAddress(), characteristic);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        // On failure the link is dropped, but operationCompleted still runs so the queue does not
        // stall.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            manager.serviceCallbacks.onCharacteristicRead(gatt.getDevice().getAddress(), characteristic);
        } else {
            gatt.disconnect();
        }
        manager.operationQueue.operationCompleted();
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        // Completes the queued write whatever its status.
        manager.operationQueue.operationCompleted();
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        BluetoothDevice device = gatt.getDevice();
        String address = device.getAddress();
        // Known devices get their 35-second timeout cancelled and their connecting flag cleared,
        // which lets connectKnownDevices try them again later.
        if (manager.devicesByAddress.containsKey(address)) {
            GattConnection deviceRec = manager.devicesByAddress.get(address);
            Log.d("findairone", "Remove callbacks for mac: " + deviceRec.device.getAddress());
            manager.mainHandler.removeCallbacks(deviceRec.timeoutTask);
            deviceRec.connecting = false;
            manager.devicesByAddress.put(address, deviceRec);
        }
        try {
            manager.operationQueue.removeOperations(gatt.getDevice().getAddress());
        } catch (ConcurrentModificationException e) {
            manager.operationQueue = new OperationQueue(manager.devicesByAddress);
        }
        Log.d("findairone", "connection state changed " + address + " status: " + status);
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            Log.d("findairone", "connected: " + address + " bondState: " + device.getBondState());
            // An address that is not in the map, such as the target device, is looked up in the
            // saved records first.
            if (!manager.devicesByAddress.containsKey(address)) {
                PuffRepository repo = new PuffRepository(manager.getContext());
                repo.getDeviceByMac(address, (records) -> registerDevice(device, gatt, address, records));
            } else {
                manager.operationQueue.enqueue(new DiscoverServicesOperation(device.getAddress()));
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // Closing and reporting are posted to the main thread.
            new Handler(Looper.getMainLooper()).post(() -> handleDisconnect(gatt, status, address, newState));
        }
    }

    /**
     * Only a saved record registers the device; with a null record nothing is stored and no
     * discovery is queued. A match with the target clears targetAddress, so connectAllDevices
     * stops adding that device separately.
     */
    private void registerDevice(BluetoothDevice device, BluetoothGatt gatt, String address, SavedDevices record) {
        if (record != null) {
            GattConnection deviceRec = new GattConnection(device);
            deviceRec.active = record.isAuthorized();
            deviceRec.gps = record.isGps();
            deviceRec.expiryDate = record.getExpirytyDate();
            deviceRec.gatt = gatt;
            if (address.matches(manager.targetAddress)) {
                manager.targetAddress = "";
            }
            manager.devicesByAddress.put(address, deviceRec);
            manager.operationQueue.enqueue(new DiscoverServicesOperation(device.getAddress()));
        }
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorRead(gatt, descriptor, status);
        manager.operationQueue.operationCompleted();
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        // On success, broadcasts the descriptor-written action with extra "code" holding the
        // status, which is 0 for GATT_SUCCESS. On failure, disconnects.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("code", status);
            Intent intent = new Intent("eu.soltavia.bluetooth.le.ACTION_DESCRIPTORS_WRITED");
            for (String key : data.keySet()) {
                intent.putExtra(key, (Serializable) data.get(key));
            }
            manager.getContext().sendBroadcast(intent);
        } else {
            gatt.disconnect();
        }
        manager.operationQueue.operationCompleted();
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        Log.d("findairone", "Status: " + status);
        String deviceAddress = gatt.getDevice().getAddress();
        GattConnection deviceRec = manager.devicesByAddress.get(deviceAddress);
        // A record is created when the address is unknown, so discovery results are always stored.
        if (deviceRec == null) {
            deviceRec = new GattConnection(gatt.getDevice());
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            for (BluetoothGattService service : gatt.getServices()) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    // Only these five characteristics are cached, keyed by UuidKey, and have
                    // notifications enabled locally.
                    if (BleDeviceManager.characteristicA004.equals(characteristic.getUuid()) || BleDeviceManager.characteristicA001.equals(characteristic.getUuid()) || BleDeviceManager.characteristicA002.equals(characteristic.getUuid()) || BleDeviceManager.characteristicA005.equals(characteristic.getUuid()) || BleDeviceManager.characteristicA003.equals(characteristic.getUuid())) {
                        deviceRec.characteristics.put(new UuidKey(characteristic.getUuid()), characteristic);
                        gatt.setCharacteristicNotification(characteristic, true);
                    }
                }
            }
        } else {
            // A failed discovery disconnects via the main thread, but the record is still stored
            // and the queue still advanced.
            new Handler(Looper.getMainLooper()).post(() -> gatt.disconnect());
        }
        manager.devicesByAddress.put(deviceAddress, deviceRec);
        manager.operationQueue.operationCompleted();

        Log.d("Findair", "CONNECTED");
        // The connected report goes out only after a successful discovery, not from the raw
        // connect callback.
        if (status == BluetoothGatt.GATT_SUCCESS) manager.serviceStatusListener.onConnectionChanged(gatt.getDevice().getAddress(), BluetoothProfile.STATE_CONNECTED, BluetoothGatt.GATT_SUCCESS);
    }

    /**
     * Closes the client to release it. When the address is the current target, connectAllDevices
     * starts again. The listener then receives the new state and status.
     */
    private void handleDisconnect(BluetoothGatt gatt, int status, String address, int newState) {
        gatt.close();
        Log.d("findairone", status == BluetoothGatt.GATT_FAILURE ? "disconnected: " + address + "status:257" : "disconnected: " + address);
        if (address.matches(manager.targetAddress)) {
            manager.connectAllDevices();
        }
        manager.serviceStatusListener.onConnectionChanged(gatt.getDevice().getAddress(), newState, status);
    }
}
