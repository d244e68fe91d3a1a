package sdk.internal.core.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionUtils {
    private static final List<String> LOCATION_PERMISSIONS = Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);

    // the location permissions that the manifest requests, in a list the caller may change
    public static List<String> getRequiredPermissions(Context context) {
        List<String> permissions = new ArrayList<>();
        try {
            String[] requested = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (requested != null) {
                for (String permission : requested) {
                    if (LOCATION_PERMISSIONS.contains(permission)) permissions.add(permission);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return permissions;
    }

    public static boolean shouldShowRationale(Context context, String permission) {
        return context instanceof Activity && ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission);
    }

    public static void savePermissionRequested(Context context, String permission) {
        context.getSharedPreferences("permission_prefs", Context.MODE_PRIVATE).edit().putBoolean(permission, true).apply();
    }
}
