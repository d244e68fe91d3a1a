/*
 * Forwards each newly added usage from the SDK to the plugin's UI-thread handler inside a
 * runnable.
 */
package eu.soltavia.ble

import eu.soltavia.findairble.entities.Usage
import eu.soltavia.findairble.managers.FindAirSDK

class BlePluginUsagesListener(val plugin: BlePlugin) : FindAirSDK.UsagesAddedListener {
    override fun usageAdded(usage: Usage) {
        plugin.uiThreadHandler.post(BlePluginUsagesRunnable(this, usage))
    }

}
