/*
 * Room implementation of DeviceDao, built from three statement adapters and one cursor reader.
 * Insert and update bind the ten device columns through bindDevice, and update adds the id for its
 * WHERE clause. Delete binds only the id. Each write runs in its own transaction. Both reads go
 * through query, which maps every row to a SavedDevices and then frees the cursor and the pooled
 * query.
 */
package sdk.internal.storage.dao;

import static sdk.internal.storage.dao.PuffDaoImpl.bindString;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import eu.soltavia.findairble.database.SavedDevices;

import java.util.ArrayList;
import java.util.List;

public final class DeviceDaoImpl implements DeviceDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<SavedDevices> __insertionAdapterOfSavedDevices;
    private final EntityDeletionOrUpdateAdapter<SavedDevices> __deletionAdapterOfSavedDevices;
    private final EntityDeletionOrUpdateAdapter<SavedDevices> __updateAdapterOfSavedDevices;

    public DeviceDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSavedDevices = new EntityInsertionAdapter<SavedDevices>(__db) {
            public String createQuery() {
                // nullif turns an id of 0 into NULL, so a device not yet stored gets its id from
                // the table; OR ABORT makes a constraint conflict throw.
                return "INSERT OR ABORT INTO `saved_devices` (`id`,`mac`,`authorized`,`gps`,`expirytyDate`,`researchName`,`researchContact`,`terms`,`privacyPolicy`,`researcherName`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
            }

            public void bind(SupportSQLiteStatement stmt, SavedDevices value) {
                bindDevice(stmt, value);
            }
        };
        this.__deletionAdapterOfSavedDevices = new EntityDeletionOrUpdateAdapter<SavedDevices>(__db) {
            public String createQuery() {
                // Deletion matches on the id alone; the other fields of the passed device play no
                // part.
                return "DELETE FROM `saved_devices` WHERE `id` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, SavedDevices value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.__updateAdapterOfSavedDevices = new EntityDeletionOrUpdateAdapter<SavedDevices>(__db) {
            public String createQuery() {
                // Placeholders 1 to 10 are filled by bindDevice in this exact order, and
                // placeholder 11 is the id of the row to change.
                return "UPDATE OR ABORT `saved_devices` SET `id` = ?,`mac` = ?,`authorized` = ?,`gps` = ?,`expirytyDate` = ?,`researchName` = ?,`researchContact` = ?,`terms` = ?,`privacyPolicy` = ?,`researcherName` = ? WHERE `id` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, SavedDevices value) {
                bindDevice(stmt, value);
                stmt.bindLong(11, value.getId());
            }
        };
    }

    /**
     * The bind order must match both statements: 1 id, 2 mac, 3 and 4 the flags, 5 the expiry
     * date, then the five text fields. Null strings are bound as NULL and booleans as 1 or 0.
     */
    private static void bindDevice(SupportSQLiteStatement stmt, SavedDevices value) {
        stmt.bindLong(1, value.getId());
        bindString(stmt, 2, value.getMacAddress());
        stmt.bindLong(3, value.isAuthorized() ? 1 : 0);
        stmt.bindLong(4, value.isGps() ? 1 : 0);
        stmt.bindLong(5, value.getExpirytyDate());
        bindString(stmt, 6, value.getResearchName());
        bindString(stmt, 7, value.getResearchContact());
        bindString(stmt, 8, value.getTerms());
        bindString(stmt, 9, value.getPrivacyPolicy());
        bindString(stmt, 10, value.getResearcherName());
    }

    public long insert(SavedDevices device) {
        // Room checks that this blocking call is not made while a coroutine transaction is open on
        // this thread.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            long id = this.__insertionAdapterOfSavedDevices.insertAndReturnId(device);
            // endTransaction commits only a transaction marked successful; if the insert throws,
            // the finally block rolls it back.
            this.__db.setTransactionSuccessful();
            return id;
        } finally {
            this.__db.endTransaction();
        }
    }

    public void update(SavedDevices device) {
        handle(this.__updateAdapterOfSavedDevices, device);
    }

    public void delete(SavedDevices device) {
        handle(this.__deletionAdapterOfSavedDevices, device);
    }

    /**
     * update and delete share this method: adapter.handle runs that adapter's statement for the
     * one device inside a transaction, which is rolled back if it throws.
     */
    private void handle(EntityDeletionOrUpdateAdapter<SavedDevices> adapter, SavedDevices device) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            adapter.handle(device);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    public List<SavedDevices> getAll() {
        return query(RoomSQLiteQuery.acquire("SELECT * FROM saved_devices", 0));
    }

    public SavedDevices getByMac(String mac) {
        // The query object comes from Room's pool with one argument slot; query releases it
        // afterwards, so it must not be used once the result is back.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM saved_devices WHERE mac = ? LIMIT 1", 1);
        bindString(acquire, 1, mac);
        List<SavedDevices> devices = query(acquire);
        // An unknown MAC gives an empty list and therefore null.
        return devices.isEmpty() ? null : devices.get(0);
    }

    private List<SavedDevices> query(RoomSQLiteQuery roomSQLiteQuery) {
        this.__db.assertNotSuspendingTransaction();
        // The cursor is read in place, with no cancellation signal.
        Cursor query = DBUtil.query(this.__db, roomSQLiteQuery, false, null);
        try {
            List<SavedDevices> arrayList = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                SavedDevices savedDevices = new SavedDevices();
                // Columns are looked up by name, so a missing column throws
                // IllegalArgumentException instead of a wrong field being read.
                savedDevices.setId(query.getLong(query.getColumnIndexOrThrow("id")));
                savedDevices.setMacAddress(query.getString(query.getColumnIndexOrThrow("mac")));
                // Booleans are stored as integers, and any nonzero value reads as true.
                savedDevices.setAuthorized(query.getInt(query.getColumnIndexOrThrow("authorized")) != 0);
                savedDevices.setGps(query.getInt(query.getColumnIndexOrThrow("gps")) != 0);
                savedDevices.setExpirytyDate(query.getLong(query.getColumnIndexOrThrow("expirytyDate")));
                savedDevices.setResearchName(query.getString(query.getColumnIndexOrThrow("researchName")));
                savedDevices.setResearchContact(query.getString(query.getColumnIndexOrThrow("researchContact")));
                savedDevices.setTerms(query.getString(query.getColumnIndexOrThrow("terms")));
                savedDevices.setPrivacyPolicy(query.getString(query.getColumnIndexOrThrow("privacyPolicy")));
                savedDevices.setResearcherName(query.getString(query.getColumnIndexOrThrow("researcherName")));
                arrayList.add(savedDevices);
            }
            return arrayList;
        } finally {
            // The cursor is closed and the pooled query released even when mapping a row throws.
            query.close();
            roomSQLiteQuery.release();
        }
    }
}
