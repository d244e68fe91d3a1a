/*
 * Room implementation of PuffDao that writes the twelve puff columns through bindPuff and reads
 * them back in query. The insert and update adapters share that binding, and update adds the id
 * for its WHERE clause. Each write runs in its own transaction. getPuff is the duplicate check
 * that the repository runs before a record is stored. bindString is shared with the device DAO so
 * that null text is bound as SQL NULL.
 */
package sdk.internal.storage.dao;

import sdk.internal.core.util.EnvironmentalDataConverter;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import eu.soltavia.findairble.database.Puffs;

import java.util.ArrayList;
import java.util.List;

public final class PuffDaoImpl implements PuffDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<Puffs> __insertionAdapterOfPuffs;
    private final EntityDeletionOrUpdateAdapter<Puffs> __updateAdapterOfPuffs;

    public PuffDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPuffs = new EntityInsertionAdapter<Puffs>(__db) {
            public String createQuery() {
                // nullif turns an id of 0 into NULL, so a new puff gets its id from the table, and
                // insert returns that id.
                return "INSERT OR ABORT INTO `puffs_table` (`id`,`date_added`,`timezone`,`date`,`mac`,`device_time`,`usage_time`,`counterState`,`toSend`,`environmentalData`,`latitude`,`longitude`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            }

            public void bind(SupportSQLiteStatement stmt, Puffs value) {
                bindPuff(stmt, value);
            }
        };
        this.__updateAdapterOfPuffs = new EntityDeletionOrUpdateAdapter<Puffs>(__db) {
            public String createQuery() {
                // Placeholders 1 to 12 come from bindPuff; 13 is the id that selects the row, so a
                // puff with an unknown id updates nothing.
                return "UPDATE OR ABORT `puffs_table` SET `id` = ?,`date_added` = ?,`timezone` = ?,`date` = ?,`mac` = ?,`device_time` = ?,`usage_time` = ?,`counterState` = ?,`toSend` = ?,`environmentalData` = ?,`latitude` = ?,`longitude` = ? WHERE `id` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, Puffs value) {
                bindPuff(stmt, value);
                stmt.bindLong(13, value.getId());
            }
        };
    }

    /**
     * The index order must match the column lists: 1 id, 2 date_added, 3 timezone, 4 date, 5 mac,
     * 6 device_time, 7 usage_time, 8 counterState, 9 toSend, 10 environmentalData, 11 latitude, 12
     * longitude.
     */
    private static void bindPuff(SupportSQLiteStatement stmt, Puffs value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getDateAdded());
        bindString(stmt, 3, value.getTimezone());
        stmt.bindLong(4, value.getDate());
        bindString(stmt, 5, value.getMacAddress());
        // Device time and usage time are nullable Integers and are stored as NULL when unset, not
        // as 0.
        if (value.getDeviceTime() == null) stmt.bindNull(6);
        else stmt.bindLong(6, value.getDeviceTime());
        if (value.getUsageTime() == null) stmt.bindNull(7);
        else stmt.bindLong(7, value.getUsageTime());
        stmt.bindLong(8, value.getCounterState());
        stmt.bindLong(9, value.isToSend() ? 1 : 0);
        // Environmental data is stored as a JSON string, or as NULL when the puff has none.
        bindString(stmt, 10, EnvironmentalDataConverter.fromEnvironmentalData(value.getEnvironmentalData()));
        stmt.bindDouble(11, value.getLatitude());
        stmt.bindDouble(12, value.getLongitude());
    }

    /**
     * Null text goes through bindNull instead of being passed to bindString; DeviceDaoImpl uses
     * this helper too.
     */
    static void bindString(SupportSQLiteProgram stmt, int index, String value) {
        if (value == null) stmt.bindNull(index);
        else stmt.bindString(index, value);
    }

    public long insert(Puffs puff) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            long id = this.__insertionAdapterOfPuffs.insertAndReturnId(puff);
            this.__db.setTransactionSuccessful();
            return id;
        } finally {
            this.__db.endTransaction();
        }
    }

    public void update(Puffs puff) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__updateAdapterOfPuffs.handle(puff);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    public List<Puffs> getAll() {
        // Oldest first by the date column.
        return query(RoomSQLiteQuery.acquire("SELECT * FROM puffs_table ORDER BY date", 0));
    }

    public List<Puffs> getPending() {
        // Puffs still waiting for upload; toSend is stored as 1 for true.
        return query(RoomSQLiteQuery.acquire("SELECT * FROM puffs_table WHERE toSend = 1", 0));
    }

    public Puffs getPuff(String mac, long counterState, int usageTime) {
        // Three argument slots, for MAC, counter state and usage time, each compared with =, so a
        // row whose mac or usage_time is NULL never matches.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM puffs_table WHERE mac = ? AND counterState = ? AND usage_time = ? LIMIT 1", 3);
        bindString(acquire, 1, mac);
        acquire.bindLong(2, counterState);
        acquire.bindLong(3, usageTime);
        List<Puffs> puffs = query(acquire);
        // null means no puff with this key is stored yet.
        return puffs.isEmpty() ? null : puffs.get(0);
    }

    private List<Puffs> query(RoomSQLiteQuery roomSQLiteQuery) {
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, roomSQLiteQuery, false, null);
        try {
            List<Puffs> arrayList = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                // The constructor takes seven fields, and the other columns are set afterwards.
                // device_time and usage_time read back as null when the column is NULL.
                Puffs puffs = new Puffs(query.getLong(query.getColumnIndexOrThrow("date_added")),
                        query.getString(query.getColumnIndexOrThrow("timezone")),
                        query.getLong(query.getColumnIndexOrThrow("date")),
                        query.getString(query.getColumnIndexOrThrow("mac")),
                        query.isNull(query.getColumnIndexOrThrow("device_time")) ? null : query.getInt(query.getColumnIndexOrThrow("device_time")),
                        query.isNull(query.getColumnIndexOrThrow("usage_time")) ? null : query.getInt(query.getColumnIndexOrThrow("usage_time")),
                        query.getLong(query.getColumnIndexOrThrow("counterState")));
                // The id is set after construction so that a later update finds this row.
                puffs.setId(query.getLong(query.getColumnIndexOrThrow("id")));
                puffs.setToSend(query.getInt(query.getColumnIndexOrThrow("toSend")) != 0);
                // A NULL column yields a null EnvironmentalData through the converter.
                puffs.setEnvironmentalData(EnvironmentalDataConverter.toEnvironmentalData(query.getString(query.getColumnIndexOrThrow("environmentalData"))));
                puffs.setLatitude(query.getDouble(query.getColumnIndexOrThrow("latitude")));
                puffs.setLongitude(query.getDouble(query.getColumnIndexOrThrow("longitude")));
                arrayList.add(puffs);
            }
            return arrayList;
        } finally {
            // The cursor is closed and the pooled query released even when reading a row throws.
            query.close();
            roomSQLiteQuery.release();
        }
    }
}
