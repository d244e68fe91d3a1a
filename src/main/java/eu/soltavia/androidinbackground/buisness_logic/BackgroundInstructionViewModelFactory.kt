/*
 * ViewModel factory that answers every request with a BackgroundInstructionViewModel built from
 * the given instruction, whatever class is asked for.
 */
package eu.soltavia.androidinbackground.buisness_logic

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class BackgroundInstructionViewModelFactory(private val instruction: Int) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = BackgroundInstructionViewModel(instruction) as T
}
