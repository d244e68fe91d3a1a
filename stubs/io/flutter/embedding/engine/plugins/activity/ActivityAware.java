// Stand-in for the Flutter engine, which no registry here serves: only the members that BlePlugin uses,
// plus the Dart side that a host (the README example, the tests) plays.
package io.flutter.embedding.engine.plugins.activity;

public interface ActivityAware {
    void onAttachedToActivity(ActivityPluginBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
