/*
 * Room DAO for puffs_table: inserts and updates single puffs, lists all puffs by date or only
 * those still flagged toSend, and finds the puff that matches a MAC, counter state and usage time,
 * or returns null.
 */
package sdk.internal.storage.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import eu.soltavia.findairble.database.Puffs;

import java.util.List;

@Dao
public interface PuffDao {
    @Insert
    long insert(Puffs puff);

    @Update
    void update(Puffs puff);

    @Query("SELECT * FROM puffs_table ORDER BY date")
    List<Puffs> getAll();

    @Query("SELECT * FROM puffs_table WHERE toSend = 1")
    List<Puffs> getPending();

    @Query("SELECT * FROM puffs_table WHERE mac = :mac AND counterState = :counterState AND usage_time = :usageTime LIMIT 1")
    Puffs getPuff(String mac, long counterState, int usageTime);
}
