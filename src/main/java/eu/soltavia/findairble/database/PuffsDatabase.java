/*
 * Room database over Puffs and SavedDevices at schema version 1, with exportSchema off. It is
 * handed out as one process-wide instance, alongside a shared fixed pool of four threads.
 */
package eu.soltavia.findairble.database;

import sdk.internal.storage.dao.DeviceDao;
import sdk.internal.storage.dao.PuffDao;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Database(entities = {Puffs.class, SavedDevices.class}, exportSchema = false, version = 1)
public abstract class PuffsDatabase extends RoomDatabase {

    public static final ExecutorService executor = Executors.newFixedThreadPool(4);
    public static volatile PuffsDatabase instance = null;

    // Double-checked locking on the volatile instance builds the database only once, even under
    // concurrent first calls. The application context is passed, so the singleton does not keep
    // the caller's own context alive.
    public static PuffsDatabase getDatabase(Context context) {
        if (instance == null) {
            synchronized (PuffsDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), PuffsDatabase.class, "puffs_database").build();
                }
            }
        }
        return instance;
    }

    public abstract PuffDao puffsDao();

    public abstract DeviceDao savedDevicesDao();
}
