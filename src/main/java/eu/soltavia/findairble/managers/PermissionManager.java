/*
 * Works out the app's location-permission state and asks for missing grants.
 * determineLocationPermissionStatus checks each permission that PermissionUtils reports as
 * required against the system grant and against a per-permission requested flag in the
 * permission_prefs preferences, and returns an FAStatics PERMISSION_* code.
 * requestLocationPermission acts on that code. Each method that requests permissions then records
 * them through PermissionUtils.savePermissionRequested.
 */
package eu.soltavia.findairble.managers;

import sdk.internal.core.util.PermissionUtils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import eu.soltavia.findairble.utils.FAStatics;

import java.util.List;

public class PermissionManager {

    /**
     * List order matters: a denied permission other than background returns at once, so later
     * entries are not checked. Example on API 30 with fine and coarse granted and background
     * denied: the background entry is skipped, backgroundSet ends false, and the result is
     * PERMISSION_ONLY_WHILE_USING_APP (5).
     */
    public int determineLocationPermissionStatus(Context context) {
        List<String> requiredPermissions = PermissionUtils.getRequiredPermissions(context);
        // PERMISSION_NOT_IN_MANIFEST
        if (requiredPermissions.isEmpty()) return FAStatics.PERMISSION_NOT_IN_MANIFEST;

        // Only a granted background permission sets this, so on Q and later a required list
        // without that permission also ends as ONLY_WHILE_USING_APP.
        boolean backgroundSet = false;
        for (String permission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                // a denied background permission does not decide the status, it only clears the background flag
                if (permission.matches(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    backgroundSet = false;
                    continue;
                }

                // permission has never been requested
                if (!context.getSharedPreferences("permission_prefs", Context.MODE_PRIVATE).getBoolean(permission, false)) return FAStatics.PERMISSION_STATUS_NOT_DETERMINED;

                // This is reached only for permissions already marked as requested, so a false
                // rationale result here is taken as never-ask-again. Below M there is no rationale
                // check and the result is DENIED.
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && !PermissionUtils.shouldShowRationale(context, permission)) return FAStatics.PERMISSION_STATUS_NEVER_ASK_AGAIN;
                return FAStatics.PERMISSION_STATUS_DENIED;
            }
            if (permission.matches(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) backgroundSet = true;
        }

        if (!backgroundSet && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return FAStatics.PERMISSION_ONLY_WHILE_USING_APP;
        return FAStatics.PERMISSION_STATUS_GRANTED;
    }

    /**
     * Opens the system details screen for this package, the only place a never-ask-again
     * permission can be changed. The flags keep that screen out of the back stack and the recents
     * list. Any exception is swallowed, so callers get no failure signal.
     */
    public void openLocationSettings(Activity activity) {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            activity.startActivity(intent);
        } catch (Exception e) {
            // settings screen could not be opened; ignored
        }
    }

    /**
     * Asks for both foreground permissions in one request, plus background location from Q on.
     */
    public void requestBackgroundLocation(Activity activity, int requestCode) {
        String[] permissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions = new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.ACCESS_BACKGROUND_LOCATION};
        } else {
            permissions = new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};
        }
        androidx.core.app.ActivityCompat.requestPermissions(activity, permissions, requestCode);

        for (String permission : permissions) {
            PermissionUtils.savePermissionRequested(activity, permission);
        }
    }

    public void requestForegroundLocation(Activity activity, int requestCode) {
        String[] permissions;

        // Background location is bundled with the foreground pair only on API 29; from R on, and
        // below Q, only fine and coarse are asked for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        } else {
            permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};
        }
        androidx.core.app.ActivityCompat.requestPermissions(activity, permissions, requestCode);
        for (String permission : permissions) {
            PermissionUtils.savePermissionRequested(activity, permission);
        }
    }

    public void requestLocationPermission(Activity activity, int requestCode) {
        int permissionStatus = determineLocationPermissionStatus(activity);
        if (permissionStatus == FAStatics.PERMISSION_STATUS_GRANTED || permissionStatus == FAStatics.PERMISSION_NOT_IN_MANIFEST) return;
        List<String> requiredPermissions = PermissionUtils.getRequiredPermissions(activity);

        Log.d("inhalerble", "PERMISSION: " + permissionStatus);

        if (permissionStatus == FAStatics.PERMISSION_STATUS_NEVER_ASK_AGAIN) {
            openLocationSettings(activity);
            return;
        }
        // Background location is asked for only once foreground access is granted
        // (ONLY_WHILE_USING_APP). For NOT_DETERMINED or DENIED it is dropped, so the first dialog
        // covers foreground access alone.
        if (permissionStatus != FAStatics.PERMISSION_ONLY_WHILE_USING_APP) {
            requiredPermissions.remove(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }

        ActivityCompat.requestPermissions(activity, requiredPermissions.toArray(new String[0]), requestCode);
        for (String permission : requiredPermissions) {
            PermissionUtils.savePermissionRequested(activity, permission);
        }
    }
}
