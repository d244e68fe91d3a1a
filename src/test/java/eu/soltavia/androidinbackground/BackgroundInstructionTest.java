package eu.soltavia.androidinbackground;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.soltavia.androidinbackground.ui.BackgroundInstruction;
import eu.soltavia.androidinbackground.ui.instructions.InstructionImageView;
import com.squareup.picasso.PicassoProvider;

import eu.soltavia.ble.HostTest;
import example.FlutterHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackgroundInstructionTest extends HostTest {

    private LinearLayout instructions(Activity activity, int count) {
        LinearLayout layout = activity.findViewById(R.id.instructionLL);
        FlutterHost.await(() -> layout.getChildCount() == count);
        return layout;
    }

    private ActivityController<BackgroundInstruction> start() {
        // Android's part: the provider that Picasso's manifest declares
        Robolectric.setupContentProvider(PicassoProvider.class);
        return Robolectric.buildActivity(BackgroundInstruction.class,
                new Intent(host.application, BackgroundInstruction.class).putExtra("instruction", 1)).setup();
    }

    @Test
    public void showsTheInstructionsForThisPhoneInOrder() {
        ShadowBuild.setManufacturer("Xiaomi");
        BackgroundInstruction activity = start().get();
        LinearLayout layout = instructions(activity, 6);
        assertEquals("Allow autostart", ((TextView) layout.getChildAt(0)).getText().toString());
        assertEquals(22f, ((TextView) layout.getChildAt(0)).getTextSize(), 0);
        View image = layout.getChildAt(1);
        assertTrue(image instanceof InstructionImageView);
        assertEquals("Turn on Autostart for the app", ((TextView) image.findViewById(R.id.titleTV)).getText().toString());
        assertEquals("Open autostart settings", ((Button) layout.getChildAt(2)).getText().toString());
        assertEquals(16f, ((TextView) layout.getChildAt(3)).getTextSize(), 0);
        ((Button) layout.getChildAt(4)).performClick();
        assertEquals("package:eu.soltavia.ble", shadowOf(activity).getNextStartedActivity().getDataString());
        layout.getChildAt(5).performClick();
        assertEquals(android.provider.Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void aPhoneWithoutItsOwnEntryGetsTheDefaultSetAndFinishReturnsOk() {
        ShadowBuild.setManufacturer("Fairphone");
        BackgroundInstruction activity = start().get();
        LinearLayout layout = instructions(activity, 4);
        assertEquals("Keep FindAir running", ((TextView) layout.getChildAt(0)).getText().toString());
        activity.findViewById(R.id.finishBTN).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
