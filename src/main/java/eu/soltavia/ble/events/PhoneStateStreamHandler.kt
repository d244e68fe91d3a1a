/*
 * Sends each phone state to Flutter as a JSON string over an event channel after a listener
 * subscribes.
 */
package eu.soltavia.ble.events

import android.util.Log
import com.google.gson.Gson
import eu.soltavia.findairble.entities.PhoneState
import io.flutter.plugin.common.EventChannel

class PhoneStateStreamHandler : EventChannel.StreamHandler {
    private var phoneStateStream: EventChannel.EventSink? = null
    /**
     * A null sink leaves any earlier sink in place rather than clearing it.
     */
    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        if (events != null) {
            phoneStateStream = events
        }
    }

    fun onPhoneStateResult(result: PhoneState) {
        val json: String = Gson().toJson(result)
        Log.d("findairone", json)
        phoneStateStream?.success(json)
    }

    override fun onCancel(arguments: Any?) {
        phoneStateStream?.endOfStream()
    }
}
