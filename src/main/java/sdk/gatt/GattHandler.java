package sdk.gatt;

public interface GattHandler {
    }
