/*
 * Checked exception BleDeviceManager throws when BLE support or the adapter is missing.
 */
package exceptions;

public class BluetoothException extends Exception {
    public BluetoothException(String message) {
        super(message);
    }
}
