/*
 * Static checks of the phone's location and Bluetooth switches, plus a prompt that opens the
 * location settings when location is off.
 */
package eu.soltavia.findairble.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.core.location.LocationManagerCompat;

public class Utils {

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service counts as location being off.
        return locationManager != null && LocationManagerCompat.isLocationEnabled(locationManager);
    }

    public static boolean isBluetoothAvailable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Returns false on a device without a Bluetooth adapter as well as when the adapter is
        // switched off.
        return adapter != null && adapter.isEnabled();
    }

    // asks the user to turn location on when it is off
    public static void checkLocationAvailability(Activity activity) {
        if (!isLocationEnabled(activity)) {
            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }
}
