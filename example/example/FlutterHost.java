package example;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import apiserver.FindAirApiServer;
import eu.soltavia.ble.BlePlugin;
import eu.soltavia.findairble.services.MainService;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the Flutter host's part under Robolectric, and no more: starts the API replacement server, attaches
 * BlePlugin to the stand-in engine and an activity, listens on the four event channels, calls the "ble" methods
 * given on the command line (create and initialize first), starts the services that the SDK asks Android for,
 * and prints every result and event. The tests drive the plug-in through the same host.
 * Run: mvn -q test-compile exec:exec -Dcalls="connect D1:94:D2:4C:B4:44 get_devices_state"
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterHost {
    public static final String[] STREAMS = {"scan_result_stream", "new_puff_stream", "device_state_stream", "phone_state_stream"};
    public final BinaryMessenger messenger = new BinaryMessenger();
    public final BlePlugin plugin = new BlePlugin();
    public final Map<String, List<Object>> events = new HashMap<>();
    public final Application application = RuntimeEnvironment.getApplication();
    public ActivityPluginBinding binding;
    public Activity activity;
    public MainService service;
    public boolean print;

    public FlutterHost attach() {
        // the phone: Bluetooth LE, switched on
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter.getDefaultAdapter().enable();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(application, messenger));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        binding = new ActivityPluginBinding(activity);
        plugin.onAttachedToActivity(binding);
        for (String stream : STREAMS) {
            List<Object> received = new ArrayList<>();
            events.put(stream, received);
            messenger.listen(stream, null, new EventChannel.EventSink() {
                public void success(Object event) {
                    received.add(event);
                    if (print) System.out.println(stream + ": " + event);
                }

                public void error(String code, String message, Object details) {
                    success("error " + code + " " + message);
                }

                public void endOfStream() {
                }
            });
        }
        return this;
    }

    // a Dart-side call; returns what the plug-in answered once the main looper has run
    public Object call(String method, Object arguments) {
        return call(method, arguments, false);
    }

    // a Dart-side call that waits for the plug-in's answer
    public Object callForResult(String method, Object arguments) {
        return call(method, arguments, true);
    }

    private Object call(String method, Object arguments, boolean wait) {
        Object[] answer = {null, false};
        messenger.invokeMethod("ble", method, arguments, new MethodChannel.Result() {
            public void success(Object result) {
                answer[0] = result;
                answer[1] = true;
                if (print) System.out.println(method + " -> " + result);
            }

            public void error(String code, String message, Object details) {
                success("error " + code + " " + message);
            }

            public void notImplemented() {
                success("not implemented");
            }
        });
        startServices();
        if (wait) await(() -> (boolean) answer[1]);
        return answer[0];
    }

    // Android's part: the services that the SDK asked for are started
    public void startServices() {
        Intent intent;
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            if (MainService.class.getName().equals(intent.getComponent().getClassName())) {
                service = Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1).get();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    // runs the main looper until the condition holds (work on other threads has up to 10 s)
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void run() throws Exception {
        FindAirApiServer server = new FindAirApiServer();
        System.setProperty("findair.api.url", server.url());
        print = true;
        attach();
        List<String> calls = new ArrayList<>(Arrays.asList("create", "initialize"));
        calls.addAll(Arrays.asList(System.getProperty("calls", "").trim().split("\\s+")));
        for (int i = 0; i < calls.size(); i++) {
            String method = calls.get(i);
            if (method.isEmpty()) continue;
            String argument = i + 1 < calls.size() && !calls.get(i + 1).matches("[a-z_]+") ? calls.get(++i) : null;
            call(method, argument != null && argument.matches("-?\\d+") ? (Object) Long.valueOf(argument) : argument);
            await(() -> true);
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();
    }

    public static void main(String[] args) {
        System.setProperty("calls", String.join(" ", args));
        org.junit.runner.Result result = JUnitCore.runClasses(FlutterHost.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
