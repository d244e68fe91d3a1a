/*
 * Receives characteristic reads and change notifications, each tagged with the source device
 * address.
 */
package sdk.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

public interface ConnectionListener{
    void onCharacteristicChanged(String address, BluetoothGattCharacteristic characteristic);

    void onCharacteristicRead(String address, BluetoothGattCharacteristic characteristic);
}
