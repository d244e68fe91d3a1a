/*
 * A queued operation that requests one characteristic read from a device. It gets the long
 * 120-second timeout, and duplicates are filtered at enqueue.
 */
package sdk.gatt.operation;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

public class ReadCharacteristicOperation extends GattOperation {
        public BluetoothGattCharacteristic characteristic;

        public ReadCharacteristicOperation(String address, BluetoothGattCharacteristic characteristic){
            super(address);
            this.characteristic = characteristic;
        }

        @Override
        public void execute(BluetoothGatt gatt) {
            Log.d("operationmanager","Reading from: " + gatt.getDevice().getAddress());
            // Only requests the read; the value arrives later through the GATT callback.
            gatt.readCharacteristic(characteristic);
        }
    }
