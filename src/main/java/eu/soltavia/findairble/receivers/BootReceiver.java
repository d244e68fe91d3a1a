/*
 * Restarts the FindAir SDK after boot or an app update. onReceive filters the broadcast action,
 * then loads the saved devices from PuffRepository asynchronously. The callback passes them to
 * startSdkOnBoot, which builds and initializes the SDK only when at least one device is saved and
 * the SDK is not yet initialized. It then announces this with a custom broadcast.
 */
package eu.soltavia.findairble.receivers;

import app.records.dao.PuffRepository;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import eu.soltavia.findairble.database.SavedDevices;
import eu.soltavia.findairble.entities.FindAirDevice;
import eu.soltavia.findairble.entities.PhoneState;
import eu.soltavia.findairble.entities.Usage;
import eu.soltavia.findairble.managers.FindAirSDK;
import eu.soltavia.findairble.utils.FindAirSDKBuilder;

import java.util.List;

public class BootReceiver extends BroadcastReceiver {

    private void startSdkOnBoot(Context context, List<SavedDevices> devices) {
        if (devices.size() > 0 && !FindAirSDK.isInitialized()) {
            // These empty listeners behave the same as the builder's own no-op defaults; they only
            // make the three callbacks explicit.
            FindAirSDK fas = new FindAirSDKBuilder(context.getApplicationContext())
                    .setUsagesListener(new FindAirSDK.UsagesAddedListener() {
                        @Override
                        public void usageAdded(Usage usage) {

                        }
                    })
                    .setDevListener(new FindAirSDK.FindAirDevicesStateListener() {
                        @Override
                        public void onChange(List<FindAirDevice> devices) {

                        }
                    })
                    .setPhoneStateListener(new FindAirSDK.PhoneStateListener() {
                        @Override
                        public void onChange(PhoneState phoneState) {

                        }
                    })
                    .build();
            fas.init();

            // Sent only after init, and only on the path that actually started the SDK.
            context.sendBroadcast(new Intent("eu.soltavia.sdk.ACTION_BOOT_RECEIVED"));
            Log.d("inhalerble", "send boot");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // On S and later, only the locked-boot, boot-completed and package-replaced actions get
        // through. Below S every action proceeds, which is what lets the connectivity-change case
        // further down occur.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !intent.getAction().equals(Intent.ACTION_LOCKED_BOOT_COMPLETED) && !intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) && !intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
            Log.d("inhalerble", "blocked action");
        } else {
            Log.d("inhalerble", "onBootReceived");
            PuffRepository repo = new PuffRepository(context);
            repo.getAllDevices(devices -> startSdkOnBoot(context, devices));

            // before Lollipop, a connectivity change also triggers sending pending puffs
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")){
                repo.sendPendingPuffs(context);
            }
        }
    }
}
