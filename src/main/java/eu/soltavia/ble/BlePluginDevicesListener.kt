/*
 * Forwards device-list changes from the SDK to the plugin's UI-thread handler instead of handling
 * them on the calling thread.
 */
package eu.soltavia.ble

import eu.soltavia.findairble.entities.FindAirDevice
import eu.soltavia.findairble.managers.FindAirSDK

class BlePluginDevicesListener(val plugin: BlePlugin) : FindAirSDK.FindAirDevicesStateListener {
    override fun onChange(devices: List<FindAirDevice>) {
        plugin.uiThreadHandler.post(BlePluginDevicesRunnable(this, devices))
    }

}
