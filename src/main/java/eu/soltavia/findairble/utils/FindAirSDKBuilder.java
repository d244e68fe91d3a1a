/*
 * Collects listeners and service-notification settings, then copies them onto the object that
 * FindAirSDK.getInstance returns when build is called. Setters return the builder for chaining.
 * Anything not set keeps a default: no-op listeners, notification id 5, and a notification created
 * in build.
 */
package eu.soltavia.findairble.utils;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import eu.soltavia.findairble.managers.FindAirSDK;

public class FindAirSDKBuilder {
    private Notification serviceNotification = null;
    private int serviceNotificationId = 5;
    private Context context;
    /**
     * With these no-op defaults, build never assigns a null listener unless a setter is passed
     * null.
     */
    public FindAirSDK.UsagesAddedListener usagesAddedListener = u -> {};
    public FindAirSDK.FindAirDevicesStateListener findAirDevicesStateListener = d -> {};
    public FindAirSDK.PhoneStateListener phoneStateListener = p -> {};

    public FindAirSDKBuilder(Context context) {
        this.context = context;
    }

    public FindAirSDK build() {
        FindAirSDK fas = FindAirSDK.getInstance(context);
        if (serviceNotification == null) {
            // The default is a minimum-priority ongoing notification on the findair channel with
            // the app's icon. It is kept in the field, so later build calls reuse it.
            serviceNotification =  new NotificationCompat.Builder(context)
                    .setOngoing(true)

                    .setChannelId("findair")
                    .setSmallIcon(context.getApplicationInfo().icon) // the app's icon
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_MIN)
                    .build();
        }

        // Each build overwrites these fields on the returned instance with this builder's current
        // values.
        fas.findAirDevicesStateListener = findAirDevicesStateListener;
        fas.usagesAddedListener = usagesAddedListener;
        fas.phoneStateListener = phoneStateListener;
        fas.setCustomNotification(serviceNotification);
        fas.setServiceNotificationId(serviceNotificationId);
        return fas;
    }

    public FindAirSDKBuilder setCustomNotification(Notification notification) {
        serviceNotification = notification;
        return this;
    }

    public FindAirSDKBuilder setDevListener(FindAirSDK.FindAirDevicesStateListener listener) {
        findAirDevicesStateListener = listener;
        return this;
    }

    public FindAirSDKBuilder setPhoneStateListener(FindAirSDK.PhoneStateListener listener) {
        phoneStateListener = listener;
        return this;
    }

    public FindAirSDKBuilder setServiceNotificationId(int notificationId) {
        serviceNotificationId = notificationId;
        return this;
    }

    public FindAirSDKBuilder setUsagesListener(FindAirSDK.UsagesAddedListener listener) {
        usagesAddedListener = listener;
        return this;
    }
}
