/*
 * Value type for a custom notification's time flag, title, text and icon.
 */
package eu.soltavia.ble.entity

data class AndroidCustomNotification (
    val showTime: Boolean,
    val contentTitle: String,
    val contentText: String,
    val icon: String
)
