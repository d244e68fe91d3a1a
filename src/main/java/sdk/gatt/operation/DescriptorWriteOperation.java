/*
 * A queued operation that writes one stored descriptor on the connection's GATT handle when the
 * queue runs it.
 */
package sdk.gatt.operation;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.util.Log;

public class DescriptorWriteOperation extends GattOperation {
        public BluetoothGattDescriptor descriptor;

        public DescriptorWriteOperation(String address, BluetoothGattDescriptor descriptor) {
            super(address);
            this.descriptor = descriptor;
        }

        @Override
        public void execute(BluetoothGatt gatt) {
            Log.d("operationmanager","Notifying: " + gatt.getDevice().getAddress());
            // Only starts the write; the queue moves on once operationCompleted is called or its
            // 6-second timeout fires.
            gatt.writeDescriptor(descriptor);
        }
    }
