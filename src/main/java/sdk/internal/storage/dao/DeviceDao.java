/*
 * Room DAO for the saved_devices table: insert returns the new row id, and getByMac returns the
 * first device with that MAC, or null when there is none.
 */
package sdk.internal.storage.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import eu.soltavia.findairble.database.SavedDevices;

import java.util.List;

@Dao
public interface DeviceDao {
    @Insert
    long insert(SavedDevices device);

    @Update
    void update(SavedDevices device);

    @Delete
    void delete(SavedDevices device);

    @Query("SELECT * FROM saved_devices")
    List<SavedDevices> getAll();

    @Query("SELECT * FROM saved_devices WHERE mac = :mac LIMIT 1")
    SavedDevices getByMac(String mac);
}
