package eu.soltavia.ble.events

import android.util.Log
import com.google.gson.Gson
import eu.soltavia.findairble.entities.Usage
import io.flutter.plugin.common.EventChannel

class PuffStreamHandler : EventChannel.StreamHandler {
    private var scanResultsSink: EventChannel.EventSink? = null
    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        if (events != null) {
            scanResultsSink = events
        }
    }

    fun onPuffResult(result: Usage) {
        val json: String = Gson().toJson(result)
        Log.d("findairone", json)
        scanResultsSink?.success(json)
    }

    override fun onCancel(arguments: Any?) {
        scanResultsSink?.endOfStream()
    }
}
