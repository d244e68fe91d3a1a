/*
 * Holds the single-method sink through which location results are delivered.
 */
package app.records.dao;

import android.location.Location;

public class LocationCallbacks {
    public interface LocationSink {
        void onLocation(Location location);
    }
}
