/*
 * Logs a usage's counter state, then pushes that usage into the plugin's puff stream handler when
 * run.
 */
package eu.soltavia.ble

import android.util.Log

import eu.soltavia.findairble.entities.Usage

internal class BlePluginUsagesRunnable(
  private val listener: BlePluginUsagesListener,
  private val usage: Usage
) : Runnable {
  override fun run() {
    Log.d("library", usage.counterState.toString())
    listener.plugin.puffStreamHandler.onPuffResult(usage)
  }
}
