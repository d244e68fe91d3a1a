/*
 * On the UI thread, hands the phone state to the plugin's phone-state stream handler.
 */
package eu.soltavia.ble

import eu.soltavia.findairble.entities.PhoneState

class BlePluginPhoneStateRunnable(private val listener: BlePluginPhoneStateListener,
private val state: PhoneState): Runnable {
    override fun run() {
        listener.plugin.phoneStateStreamHandler.onPhoneStateResult(state)
    }

}
