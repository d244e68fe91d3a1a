/*
 * Forwards each phone-state change from the SDK to the plugin's UI-thread handler, wrapped in a
 * runnable.
 */
package eu.soltavia.ble

import eu.soltavia.findairble.entities.PhoneState
import eu.soltavia.findairble.managers.FindAirSDK

class BlePluginPhoneStateListener(val plugin: BlePlugin) : FindAirSDK.PhoneStateListener {
    override fun onChange(state: PhoneState) {
        plugin.uiThreadHandler.post(BlePluginPhoneStateRunnable(this, state))
    }

}
