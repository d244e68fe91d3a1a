/*
 * Completes the pending method-channel result with the history JSON when run.
 */
package eu.soltavia.ble

class BlePluginHistoryRunnable(private val callback: BlePluginHistoryCallback,
private val json: String): Runnable {
    override fun run() {
        callback.result.success(json)
    }

}
