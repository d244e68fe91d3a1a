/*
 * Drives the plug-in through the inherited host as Dart would: method calls by name, events read
 * back per stream name, and the binding's activity attach and detach calls. Tests that need the
 * SDK wired call create first, then act on the SDK or the plug-in and check what reaches Dart or
 * Android.
 */
package eu.soltavia.ble;

import android.app.Notification;

import eu.soltavia.ble.events.FindairDeviceStreamHandler;
import eu.soltavia.ble.events.PhoneStateStreamHandler;
import eu.soltavia.ble.events.PuffStreamHandler;
import eu.soltavia.ble.events.ScanningStreamHandler;
import eu.soltavia.findairble.entities.PhoneState;
import eu.soltavia.findairble.entities.Usage;
import eu.soltavia.findairble.managers.FindAirSDK;
import example.FlutterHost;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.view.FlutterCallbackInformation;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PluginTest extends HostTest {

    @Test
    public void createWiresTheSdkListenersToTheStreams() {
        host.call("create", null);
        // Calls the SDK's listener directly, as a counted usage would; the Usage's last value 7
        // must come out as "counterState":7 in the first puff event.
        FindAirSDK.getInstance(host.application).usagesAddedListener.usageAdded(new Usage(KNOWN_MAC, 1000L, "UTC", 7L));
        FlutterHost.await(() -> !host.events.get("new_puff_stream").isEmpty());
        assertTrue(host.events.get("new_puff_stream").get(0).toString().contains("\"counterState\":7"));
    }

    @Test
    public void androidNotificationChangesTheServiceNotification() {
        host.call("create", null);
        host.call("android_notification", "{\"showTime\":true,\"contentTitle\":\"FindAir\",\"contentText\":\"Counting puffs\",\"icon\":\"\"}");
        Notification notification = FindAirSDK.getInstance(host.application).getCustomNotification();
        assertEquals("FindAir", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Counting puffs", notification.extras.getString(Notification.EXTRA_TEXT));
        // The empty icon field must leave the launcher icon as the small icon.
        assertEquals(R.mipmap.ic_launcher, notification.getSmallIcon().getResId());
        assertTrue(notification.extras.getBoolean(Notification.EXTRA_SHOW_WHEN));
    }

    @Test
    public void everyCallIsAnswered() {
        host.callForResult("create", null);
        host.callForResult("android_notification", "{\"showTime\":false,\"contentTitle\":\"\",\"contentText\":\"\",\"icon\":\"\"}");
        host.callForResult("set_raw_callback", 1L);
        host.callForResult("initialize", null);
        host.callForResult("connect", KNOWN_MAC);
        // Every call above must return, and a method name the plug-in lacks must come back as "not
        // implemented".
        assertEquals("not implemented", host.callForResult("unknown", null));
    }

    // Dart may listen on a stream after the SDK has something to report
    @Test
    public void eventsBeforeDartListensAreDropped() {
        // These handlers have had no onListen and so hold no sink; the test passes as long as none
        // of the four calls throws.
        new PuffStreamHandler().onPuffResult(new Usage(KNOWN_MAC, 1000L, "UTC", 7L));
        new FindairDeviceStreamHandler().onDeviceStateResult(new ArrayList<>());
        new PhoneStateStreamHandler().onPhoneStateResult(new PhoneState());
        new ScanningStreamHandler().onScanResult(new ArrayList<>());
    }

    @Test
    public void sendToBackgroundMovesTheActivityBack() {
        host.call("send_to_background", null);
        assertTrue(shadowOf(host.activity).isTaskMovedToBack());
    }

    @Test
    public void rawCallbackRunsOnABackgroundEngineWhileNoActivityIsAttached() {
        List<DartExecutor> ran = new ArrayList<>();
        // The entry point records the DartExecutor it runs on, so ran shows whether and how often
        // the callback was started.
        long handle = FlutterCallbackInformation.register("backgroundMain", ran::add);
        host.call("set_raw_callback", handle);
        host.plugin.onDetachedFromActivity();
        // Losing the activity must start the callback exactly once.
        assertEquals(1, ran.size());
        assertTrue(ran.get(0).isExecutingDart());
        host.plugin.onAttachedToActivity(host.binding);
        // In the engine stub only stop(), which FlutterEngine.destroy calls, clears
        // isExecutingDart, so reattaching must tear the background engine down.
        assertFalse(ran.get(0).isExecutingDart());
    }
}
