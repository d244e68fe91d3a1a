package eu.soltavia.findairble.utils;

/**
 * Some values are shared: STATE_DISCONNECTED and STATE_DISABLED are both 0, and STATE_CONNECTING
 * and STATE_ENABLED are both 1. A value alone cannot tell which name of the pair was meant.
 */
public class FAStatics {
    public static final int STATE_UNAUTHORIZED   = 3;
    public static final int STATE_TOO_FAR        = 5;
    public static final int STATE_SYNCED         = 6;
    public static final int STATE_DISCONNECTED   = 0;
    public static final int STATE_DISABLED       = 0;
    public static final int STATE_CONNECTED      = 2;
    public static final int STATE_ENABLED        = 1;
    public static final int STATE_CONNECTING     = 1;

    public static final int STATE_NOT_FOUND      = 4;



    /*Permission States*/
    /**
     * A permission state which represents that the permission has not been requested yet.
     */
    public static final int PERMISSION_STATUS_NOT_DETERMINED = 0;
    /**
     * A permission state which represents that the permission has been denied
     * and has to be changed in the app settings.
     */
    public static final int PERMISSION_STATUS_NEVER_ASK_AGAIN = 2;
    /**
     * A permission state that is denied but can be requested again.
     */
    public static final int PERMISSION_STATUS_DENIED = 3;
    /**
     * A permission state that is granted.
     */
    public static final int PERMISSION_STATUS_GRANTED = 4;
    /**
     * A permission state which represents that the permission could not be found in Manifest file.
     */
    public static final int PERMISSION_NOT_IN_MANIFEST = 1;
    /**
     * A permission state granted only while the app is in use.
     */
    public static final int PERMISSION_ONLY_WHILE_USING_APP = 5;

    /**
     * The request code passed to requestPermissions; the result callback carries the same code.
     */
    public static final int REQUEST_LOCATION_PERMISSION = 22;
}
