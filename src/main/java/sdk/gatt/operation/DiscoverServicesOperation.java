/*
 * A queued operation that starts service discovery on a device's GATT handle.
 */
package sdk.gatt.operation;

import android.bluetooth.BluetoothGatt;
import android.util.Log;

public class DiscoverServicesOperation extends GattOperation {

        public DiscoverServicesOperation(String address) {
            super(address);
        }

        @Override
        public void execute(BluetoothGatt gatt) {
            Log.d("operationmanager","Discovering services of: " + gatt.getDevice().getAddress());
            gatt.discoverServices();
        }
    }
