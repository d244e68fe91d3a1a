/*
 * Answers the pending method call with research terms.
 */
package eu.soltavia.ble

import com.google.gson.Gson
import eu.soltavia.findairble.entities.TermsOfResearch

class BlePluginTermsRunnable(private val callback: BlePluginTermsCallback,
private val terms: List<TermsOfResearch>): Runnable {
    override fun run() {
        // Only the first term is sent as JSON, and an empty list replies with null.
        if(terms.isNotEmpty()) {
            val gson = Gson()
            callback.result.success(gson.toJson(terms.first()))
        } else {
            callback.result.success(null)
        }
    }

}
