/*
 * Mutable holder for device details plus an ordered list of instruction entries.
 */
package eu.soltavia.androidinbackground.models

data class APIResponse(
    var manufacturer: String,
    var device: String,
    var android_ver: String,
    var lan_code: String,
    var instructions: ArrayList<InstructionModel>
)
