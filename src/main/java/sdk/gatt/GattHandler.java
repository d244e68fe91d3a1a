/*
 * Receives connection state changes with device address, new state and status.
 */
package sdk.gatt;

public interface GattHandler {
    void onConnectionChanged(String address, int newState, int status);
    }
