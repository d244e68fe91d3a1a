/*
 * Base for queued GATT work, naming the target device by address.
 */
package sdk.gatt.operation;

import android.bluetooth.BluetoothGatt;

public abstract class GattOperation {
        public String address;

        public GattOperation(String address){
            this.address = address;
        }
        public abstract void execute(BluetoothGatt gatt);
    }
