/*
 * Streams single usage records to Flutter as JSON over an event channel once onListen has supplied
 * a sink.
 */
package eu.soltavia.ble.events

import android.util.Log
import com.google.gson.Gson
import eu.soltavia.findairble.entities.Usage
import io.flutter.plugin.common.EventChannel

class PuffStreamHandler : EventChannel.StreamHandler {
    private var puffSink: EventChannel.EventSink? = null
    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        if (events != null) {
            puffSink = events
        }
    }

    /**
     * Serializes and logs even when no sink is registered, then skips sending.
     */
    fun onPuffResult(result: Usage) {
        val json: String = Gson().toJson(result)
        Log.d("findairone", json)
        puffSink?.success(json)
    }

    override fun onCancel(arguments: Any?) {
        puffSink?.endOfStream()
    }
}
