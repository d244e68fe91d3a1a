/*
 * Turns the result of a last-known-location task into exactly one call on a sink. A usable result
 * is cached in private preferences and passed on at once. Otherwise a one-shot update request is
 * started, together with an 11-second fallback timer on a handler. Whichever fires first cancels
 * the other. The fallback delivers the coordinates cached by an earlier success.
 */
package app.records.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class LocationCompleteListener implements OnCompleteListener<Location> {
    public final LocationCallbacks.LocationSink locationSink;
    public final Context context;
    public final FusedLocationProviderClient locationClient;

    public LocationCompleteListener(LocationCallbacks callbacks, Context context,
                                             LocationCallbacks.LocationSink sink, FusedLocationProviderClient client){
        this.context = context;
        this.locationSink = sink;
        this.locationClient = client;
    }

    @Override
    public void onComplete(Task<Location> task) {
        final SharedPreferences prefs = context.getSharedPreferences("findAirSDKPrefs",Context.MODE_PRIVATE);
        if(task.isSuccessful() && task.getResult() != null){
            SharedPreferences.Editor editor = prefs.edit();
            // SharedPreferences has no double setter, so each coordinate is stored as its raw IEEE
            // bits in a long and restored with longBitsToDouble.
            editor.putLong("lat",Double.doubleToLongBits(task.getResult().getLatitude()));
            editor.putLong("long",Double.doubleToLongBits(task.getResult().getLongitude()));
            editor.apply();
            locationSink.onLocation(task.getResult());
        } else {
            LocationRequest request = new LocationRequest();
            request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            request.setInterval(1000);
            request.setMaxWaitTime(10000);

            // The no-argument Handler binds to the calling thread's looper, so onComplete must run
            // on a thread that has one. This handler carries only the fallback runnable.
            final Handler handler = new Handler();

            LocationCallback callback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    super.onLocationResult(locationResult);
                    // Removing itself on the first result means the sink is called once, even
                    // though updates were requested at a 1-second interval.
                    locationClient.removeLocationUpdates(this);
                    locationSink.onLocation(locationResult.getLastLocation());
                    // Cancels the pending fallback so the cached location is not delivered as
                    // well.
                    handler.removeCallbacksAndMessages(null);
                }
            };

            locationClient.requestLocationUpdates(request, callback, Looper.getMainLooper());


            // no update in time: fall back to the last stored location
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Stops the request so that a late update cannot reach the sink after the
                    // fallback has already delivered.
                    locationClient.removeLocationUpdates(callback);
                    // With nothing cached, the default 0 bits decode to 0.0 for both latitude and
                    // longitude.
                    long lastLat = prefs.getLong("lat",0);
                    long lastLong = prefs.getLong("long",0);
                    Location location = new Location("default");
                    location.setLatitude(Double.longBitsToDouble(lastLat));
                    location.setLongitude(Double.longBitsToDouble(lastLong));
                    locationSink.onLocation(location);
                }
            },11000);
        }
    }
}
