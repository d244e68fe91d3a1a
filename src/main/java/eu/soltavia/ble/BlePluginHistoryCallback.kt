/*
 * Serializes the usage history to JSON on the thread that completes the SDK call, then posts the
 * string to the UI-thread handler for the reply.
 */
package eu.soltavia.ble

import com.google.gson.Gson
import eu.soltavia.findairble.entities.Usage
import eu.soltavia.findairble.managers.FindAirSDK
import io.flutter.plugin.common.MethodChannel

class BlePluginHistoryCallback(val plugin: BlePlugin, val result: MethodChannel.Result): FindAirSDK.OnGetHistory {
    override fun onComplete(usages: MutableList<Usage>) {
        val json: String = Gson().toJson(usages)
        plugin.uiThreadHandler.post(BlePluginHistoryRunnable(this, json))

    }


}
