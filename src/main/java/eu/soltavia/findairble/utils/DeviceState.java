/*
 * Integer codes for device connection states, 0 to 6, matching the numeric values of the FAStatics
 * STATE_* constants.
 */
package eu.soltavia.findairble.utils;

public class DeviceState {

    public static int DISCONNECTED = 0;
    public static int CONNECTING   = 1;
    public static int CONNECTED    = 2;
    public static int FORBIDDEN    = 3;
    public static int NOT_FOUND    = 4;
    public static int TOO_FAR      = 5;
    public static int SYNCED       = 6;

}
