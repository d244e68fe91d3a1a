/*
 * Shows one instruction step: it inflates its bound layout into itself, then sets a title and
 * loads an image into it with Picasso.
 */
package eu.soltavia.androidinbackground.ui.instructions

import android.content.Context
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.squareup.picasso.Picasso
import eu.soltavia.androidinbackground.databinding.InstructionImageViewBinding

class InstructionImageView(context: Context): ConstraintLayout(context) {
    /**
     * Inflated without attaching, so init adds the root exactly once.
     */
    private val binding = InstructionImageViewBinding.inflate(LayoutInflater.from(context),this, false)


    init {
        addView(binding.root)
    }
    fun updateInstructions(title: String, image: String) {
        binding.titleTV.text = title
        Picasso.get().load(image).into(binding.instructionIV)
    }


}
