package eu.soltavia.ble

import android.util.Log

import eu.soltavia.findairble.entities.Usage

internal class BlePluginCreateClosure2x1(
  private val closure: BlePluginUsagesListener,
  private val usage: Usage
) : Runnable {
  override fun run() {
    Log.d("library", usage.counterState.toString())
    closure.plugin.puffStreamHandler.onPuffResult(usage)
  }
}
