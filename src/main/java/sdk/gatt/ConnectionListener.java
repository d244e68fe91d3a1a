package sdk.gatt;

public interface ConnectionListener{}
