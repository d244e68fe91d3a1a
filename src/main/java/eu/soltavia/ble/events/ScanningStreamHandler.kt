/*
 * Sends scan results, which are lists of devices, to Flutter as a JSON array string over an event
 * channel.
 */
package eu.soltavia.ble.events

import android.util.Log
import com.google.gson.Gson
import eu.soltavia.findairble.entities.FindAirDevice
import io.flutter.plugin.common.EventChannel

class ScanningStreamHandler : EventChannel.StreamHandler {
    /**
     * Set only by onListen with a non-null sink and null until then, so results sent before
     * subscription are not delivered.
     */
    private var scanResultsSink: EventChannel.EventSink? = null

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        if (events != null) {
            scanResultsSink = events
        }
    }

    fun onScanResult(result: List<FindAirDevice>) {
        val json: String = Gson().toJson(result)
        Log.d("findairone", json)
        scanResultsSink?.success(json)
    }

    override fun onCancel(arguments: Any?) {
        scanResultsSink?.endOfStream()
    }
}
