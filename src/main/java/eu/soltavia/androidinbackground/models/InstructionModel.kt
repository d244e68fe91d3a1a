/*
 * One instruction entry whose type, one of the integer codes below, decides how its content and
 * title are rendered.
 */
package eu.soltavia.androidinbackground.models

data class InstructionModel(
    var type: Int,
    var content: String,
    var title: String
){
    companion object {
        const val TEXT = 0
        const val BIG_TEXT = 1
        const val BOLD_TEXT = 2
        const val IMAGE = 3
        const val BUTTON_SETTINGS = 4
        const val BUTTON_APP_SETTINGS = 5
        const val BUTTON_AUTOSTART_SETTINGS = 6
    }
}
