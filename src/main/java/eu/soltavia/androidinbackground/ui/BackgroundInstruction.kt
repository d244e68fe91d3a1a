/*
 * Builds an instruction screen at runtime from data held by a view model created with the integer
 * "instruction" extra. Each entry of each delivered response becomes, in list order, a view
 * appended to instructionLL. These views are styled text, an image view, or a button that opens
 * system settings, this app's details page or an autostart screen. The finish button sets
 * RESULT_OK before going back, while the back button leaves the result unset. setupInstruction
 * must run after viewModel is assigned, because it observes it.
 */
package eu.soltavia.androidinbackground.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.ContextThemeWrapper
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.judemanutd.autostarter.AutoStartPermissionHelper
import com.squareup.picasso.Picasso
import eu.soltavia.androidinbackground.R
import eu.soltavia.androidinbackground.buisness_logic.BackgroundInstructionViewModel
import eu.soltavia.androidinbackground.buisness_logic.BackgroundInstructionViewModelFactory
import eu.soltavia.androidinbackground.databinding.ActivityBackgroundInstructionBinding
import eu.soltavia.androidinbackground.models.InstructionModel
import eu.soltavia.androidinbackground.ui.instructions.InstructionImageView

class BackgroundInstruction : AppCompatActivity() {


    /**
     * Assigned in onCreate; reading either lateinit field earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivityBackgroundInstructionBinding
    private lateinit var viewModel: BackgroundInstructionViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Turns on request logging for the shared Picasso singleton, so it applies to every
        // Picasso load in the process.
        Picasso.get().setLoggingEnabled(true)

        binding = ActivityBackgroundInstructionBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.backBTN.setOnClickListener { onBackPressed() }
        // setResult runs before onBackPressed so the result is in place when the activity
        // finishes; the back button skips it, so the caller gets the default RESULT_CANCELED.
        binding.finishBTN.setOnClickListener {
            setResult(RESULT_OK)
            onBackPressed()
        }

        // A missing "instruction" extra yields -1, which is passed to the factory unchanged.
        val factory = BackgroundInstructionViewModelFactory(
            intent.getIntExtra("instruction", -1)
        )

        // ViewModelProvider reuses an existing view model for this activity across configuration
        // changes and only calls the factory when none exists yet.
        viewModel = ViewModelProvider(this, factory).get(BackgroundInstructionViewModel::class.java)


        setupInstruction()
    }

    private fun setupInstruction(){
        // Views are appended in list order, so list order is screen order; an entry whose type
        // matches none of the branches adds nothing.
        viewModel.backgroundInstruction.observe(this) { response ->
            response.instructions.forEach { model ->
                when (model.type) {
                    InstructionModel.BUTTON_APP_SETTINGS -> addButtonAppSettingsToLayout(model.content)
                    InstructionModel.BUTTON_SETTINGS -> addButtonSettingToLayout(model.content)
                    InstructionModel.BUTTON_AUTOSTART_SETTINGS -> addButtonAutoLaunch(model.content)
                    InstructionModel.IMAGE -> addImageToLayout(model.content,model.title)
                    InstructionModel.TEXT -> addTextToLayout(model.content,R.style.NormalInstructionText)
                    InstructionModel.BIG_TEXT -> addTextToLayout(model.content,R.style.BigInstructionText)
                    InstructionModel.BOLD_TEXT -> addTextToLayout(model.content,R.style.BoldInstructionText)
                }
            }
        }
    }

    private fun addButtonSettingToLayout(content: String) {
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Margins are in pixels; the 24 px bottom margin separates stacked buttons.
        layoutParams.setMargins(0,0,0,24)
        // The ButtonInstruction style is applied through the wrapped context as a theme overlay,
        // and the background below replaces the one it sets.
        val button = Button(ContextThemeWrapper(this,R.style.ButtonInstruction))
        button.background = ContextCompat.getDrawable(this,R.drawable.blue_btn_6)
        button.text = content
        button.setOnClickListener {
            // Opens the main system settings screen, not a page specific to this app.
            val i = Intent(Settings.ACTION_SETTINGS)
            startActivity(i)
        }

        binding.instructionLL.addView(button,layoutParams)
    }

    private fun addButtonAutoLaunch(content: String){
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.setMargins(0,0,0,24)
        val button = Button(ContextThemeWrapper(this,R.style.ButtonInstruction))
        button.text = content
        button.background = ContextCompat.getDrawable(this,R.drawable.blue_btn_6)
        button.setOnClickListener {
            // The helper chooses an autostart settings screen that matches the device's
            // manufacturer.
            AutoStartPermissionHelper
                .getInstance()
                .getAutoStartPermission(this)
        }

        binding.instructionLL.addView(button,layoutParams)
    }

    private fun addButtonAppSettingsToLayout(content: String) {
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.setMargins(0,0,0,24)
        val button = Button(ContextThemeWrapper(this,R.style.ButtonInstruction))
        button.text = content
        button.background = ContextCompat.getDrawable(this,R.drawable.blue_btn_6)
        button.setOnClickListener {
            val i = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // The "package:" URI names this app; the details action uses it to know which app's
            // page to show.
            val uri: Uri = Uri.fromParts("package", packageName, null)
            i.data = uri

            startActivity(i)
        }

        binding.instructionLL.addView(button,layoutParams)
    }

    private fun addImageToLayout(content: String, title: String) {
        // The title and content are handed to InstructionImageView, which is added with default
        // layout params and so gets no margins here.
        val instructionImageView = InstructionImageView(this)
        instructionImageView.updateInstructions(title,content)
        binding.instructionLL.addView(instructionImageView)
    }

    private fun addTextToLayout(content: String,style: Int) {

        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // Pixel margins depend on the style: big text gets 40 above, bold gets 100 above and
        // below, and normal gets 100 above and 32 below. Because LinearLayout adds adjacent
        // margins, normal text after bold text starts 100 + 100 = 200 px below it.
        if (style == R.style.BigInstructionText) {
            layoutParams.setMargins(0, 40, 0, 0)
        } else if (style == R.style.BoldInstructionText) {
            layoutParams.setMargins(0, 100, 0, 100)
        } else {
            layoutParams.setMargins(0, 100, 0, 32)
        }
        // The style resource is applied as the theme of the TextView's context, so the TextView
        // takes its text appearance from it.
        val textView = TextView(ContextThemeWrapper(this,style))
        textView.text = content
        binding.instructionLL.addView(textView,layoutParams)
    }
}
