// Stand-in for the Flutter engine, which no registry here serves: only the members that BlePlugin uses,
// plus the Dart side that a host (the README example, the tests) plays.
package io.flutter.embedding.engine.dart;

import android.content.res.AssetManager;

import io.flutter.view.FlutterCallbackInformation;

public class DartExecutor {
    private boolean executingDart;

    // runs the Dart function behind the callback (the host plays it in Java)
    public void executeDartCallback(DartCallback dartCallback) {
        executingDart = true;
        dartCallback.callbackHandle.entryPoint.accept(this);
    }

    public boolean isExecutingDart() {
        return executingDart;
    }

    public void stop() {
        executingDart = false;
    }

    public static class DartCallback {
        public final AssetManager androidAssetManager;
        public final String pathToBundle;
        public final FlutterCallbackInformation callbackHandle;

        public DartCallback(AssetManager androidAssetManager, String pathToBundle, FlutterCallbackInformation callbackHandle) {
            this.androidAssetManager = androidAssetManager;
            this.pathToBundle = pathToBundle;
            this.callbackHandle = callbackHandle;
        }
    }
}
