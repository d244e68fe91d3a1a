/*
 * Runs on the UI thread, logs the device count and passes the list to the plugin's device stream
 * handler.
 */
package eu.soltavia.ble

import android.util.Log
import eu.soltavia.findairble.entities.FindAirDevice

class BlePluginDevicesRunnable(private val listener: BlePluginDevicesListener, private val devices: List<FindAirDevice>) : Runnable {
    override fun run() {
        Log.d("library", devices.size.toString())
        listener.plugin.findairDeviceStreamHandler.onDeviceStateResult(devices)
    }

}
