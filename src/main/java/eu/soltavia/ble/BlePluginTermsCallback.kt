/*
 * Receives research terms from the SDK and switches to the UI thread through the activity, not the
 * handler that the other callbacks use.
 */
package eu.soltavia.ble

import eu.soltavia.findairble.entities.TermsOfResearch
import eu.soltavia.findairble.managers.FindAirSDK
import io.flutter.plugin.common.MethodChannel

class BlePluginTermsCallback(val plugin: BlePlugin, val result: MethodChannel.Result): FindAirSDK.ResearchTermsCallback {
    override fun onComplete(terms: MutableList<TermsOfResearch>) {
        plugin.activity.runOnUiThread(BlePluginTermsRunnable(this, terms))

    }

}
