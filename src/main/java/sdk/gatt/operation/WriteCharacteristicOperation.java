/*
 * Marks a characteristic write in the queue, where enqueue lets it replace an earlier waiting
 * write for the same address.
 */
package sdk.gatt.operation;

import android.bluetooth.BluetoothGatt;
import android.util.Log;

public class WriteCharacteristicOperation extends GattOperation {

        /**
         * Protected, so instances come only from subclasses or this package.
         */
        protected WriteCharacteristicOperation() {
            super(null);
        }

        @Override
        public void execute(BluetoothGatt gatt) {
            Log.d("operationmanager","Writing to: " + gatt.getDevice().getAddress());
            gatt.writeCharacteristic(null);
        }
    }
