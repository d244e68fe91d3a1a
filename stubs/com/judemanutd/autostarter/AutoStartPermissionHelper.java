// Stand-in for com.judemanutd:autostarter, which no registry here serves: written from its one caller,
// BackgroundInstruction. It opens the phone maker's auto-start settings where the phone has them.
package com.judemanutd.autostarter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Locale;

public class AutoStartPermissionHelper {
    private static final String[][] AUTO_START_SCREENS = {
            {"xiaomi", "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"huawei", "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"oppo", "com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"vivo", "com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
    };
    private static final AutoStartPermissionHelper instance = new AutoStartPermissionHelper();

    public static AutoStartPermissionHelper getInstance() {
        return instance;
    }

    // true when the maker's screen was opened
    public boolean getAutoStartPermission(Context context) {
        String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        for (String[] screen : AUTO_START_SCREENS) {
            if (!manufacturer.equals(screen[0])) continue;
            Intent intent = new Intent().setComponent(new ComponentName(screen[1], screen[2]));
            if (context.getPackageManager().resolveActivity(intent, 0) == null) return false;
            context.startActivity(intent);
            return true;
        }
        return false;
    }
}
