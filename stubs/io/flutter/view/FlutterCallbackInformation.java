// Stand-in for the Flutter engine, which no registry here serves: only the members that BlePlugin uses,
// plus the Dart side that a host (the README example, the tests) plays.
package io.flutter.view;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public final class FlutterCallbackInformation {
    private static final Map<Long, FlutterCallbackInformation> callbacks = new HashMap<>();

    public final String callbackName;
    public final Consumer<DartExecutor> entryPoint;

    private FlutterCallbackInformation(String callbackName, Consumer<DartExecutor> entryPoint) {
        this.callbackName = callbackName;
        this.entryPoint = entryPoint;
    }

    // Dart side (PluginUtilities.getCallbackHandle): a top-level function gets a raw handle
    public static long register(String callbackName, Consumer<DartExecutor> entryPoint) {
        long handle = callbacks.size() + 1L;
        callbacks.put(handle, new FlutterCallbackInformation(callbackName, entryPoint));
        return handle;
    }

    public static FlutterCallbackInformation lookupCallbackInformation(long handle) {
        return callbacks.get(handle);
    }
}
