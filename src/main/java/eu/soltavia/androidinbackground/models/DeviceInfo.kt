/*
 * Mutable value holder for device manufacturer, model, Android version and language code.
 */
package eu.soltavia.androidinbackground.models

data class DeviceInfo(
    var manufacturer: String,
    var deviceModel: String,
    var androidVersion: String,
    var languageCode: String,
)
