/*
 * Pushes device-state lists to Flutter over an event channel as JSON strings once a listener has
 * subscribed through onListen.
 */
package eu.soltavia.ble.events

import android.util.Log
import com.google.gson.Gson
import eu.soltavia.findairble.entities.FindAirDevice
import io.flutter.plugin.common.EventChannel

class FindairDeviceStreamHandler : EventChannel.StreamHandler {
    /**
     * Stays null until onListen runs, so the safe call drops any results that arrive earlier.
     */
    private var deviceStateSink: EventChannel.EventSink? = null

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        if (events != null) {
            deviceStateSink = events
        }
    }

    fun onDeviceStateResult(result: List<FindAirDevice>) {
        val json: String = Gson().toJson(result)
        Log.d("findairone", json)
        deviceStateSink?.success(json)
    }

    override fun onCancel(arguments: Any?) {
        deviceStateSink?.endOfStream()
    }
}
