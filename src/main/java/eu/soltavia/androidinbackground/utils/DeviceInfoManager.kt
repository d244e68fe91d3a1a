/*
 * Reads build and locale values into a DeviceInfo snapshot.
 */
package eu.soltavia.androidinbackground.utils

import android.os.Build
import eu.soltavia.androidinbackground.models.DeviceInfo
import java.util.Locale

class DeviceInfoManager {
    fun getDeviceInfo(): DeviceInfo {
        // The manufacturer is lowercased using the default locale, while the model and release
        // stay as reported.
        val manufacturer = Build.MANUFACTURER.lowercase(Locale.getDefault())
        val model = Build.MODEL
        val androidVersion = Build.VERSION.RELEASE
        val appLanguage = Locale.getDefault().language
        return DeviceInfo(manufacturer, model, androidVersion, appLanguage)
    }

}
