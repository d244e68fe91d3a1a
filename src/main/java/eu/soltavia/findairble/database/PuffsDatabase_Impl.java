/*
 * Concrete PuffsDatabase that creates, drops and validates the two tables, sets up invalidation
 * tracking, clears data and hands out lazily built DAOs. createOpenHelper gives RoomOpenHelper a
 * delegate in which the createAllTables SQL and the onValidateSchema column lists must describe
 * the same schema as the Puffs and SavedDevices fields. When the database opens, the delegate
 * stores the connection and starts the invalidation tracker before user callbacks run.
 * clearAllTables and the DAO implementations reach the database through the open helper kept by
 * the RoomDatabase base class.
 */
package eu.soltavia.findairble.database;

import sdk.internal.storage.dao.DeviceDao;
import sdk.internal.storage.dao.DeviceDaoImpl;
import sdk.internal.storage.dao.PuffDao;
import sdk.internal.storage.dao.PuffDaoImpl;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public final class PuffsDatabase_Impl extends PuffsDatabase {
    /**
     * Both DAO fields are volatile, so the unsynchronized fast-path read in the getters sees a
     * fully constructed object published by another thread.
     */
    public volatile DeviceDao savedDevicesDao;
    public volatile PuffDao puffsDao;

    /**
     * Builds the SQLite open helper from the configuration's factory, using the configured
     * database name and a RoomOpenHelper whose delegate reports version 1. The two trailing
     * strings are the identity and legacy hashes that RoomOpenHelper checks against
     * room_master_table. The first must equal the value inserted by createAllTables.
     */
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        return databaseConfiguration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(databaseConfiguration.context).name(databaseConfiguration.name).callback(new RoomOpenHelper(databaseConfiguration, new RoomOpenHelper.Delegate(1) {

            public void createAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Column types follow the entity fields: long and boolean become INTEGER, double
                // becomes REAL, and String and the converted EnvironmentalData become TEXT. NOT
                // NULL marks exactly the primitive fields.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `puffs_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date_added` INTEGER NOT NULL, `timezone` TEXT, `date` INTEGER NOT NULL, `mac` TEXT, `device_time` INTEGER, `usage_time` INTEGER, `counterState` INTEGER NOT NULL, `toSend` INTEGER NOT NULL, `environmentalData` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL)");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `saved_devices` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mac` TEXT, `authorized` INTEGER NOT NULL, `gps` INTEGER NOT NULL, `expirytyDate` INTEGER NOT NULL, `researchName` TEXT, `researchContact` TEXT, `terms` TEXT, `privacyPolicy` TEXT, `researcherName` TEXT)");
                // Stores the schema identity in a fixed row with id 42, so a later open can detect
                // a database that does not match this schema. IF NOT EXISTS and INSERT OR REPLACE
                // let these statements run again without error.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                supportSQLiteDatabase.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4609a6081692c73949d7a84139feec00')");
            }

            // Drops only the two entity tables, leaving room_master_table in place, then tells
            // each registered callback that a destructive migration happened. The null check
            // covers a database built without callbacks.
            public void dropAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `puffs_table`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `saved_devices`");
                if (PuffsDatabase_Impl.this.mCallbacks != null) {
                    int size = PuffsDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        PuffsDatabase_Impl.this.mCallbacks.get(i).onDestructiveMigration(supportSQLiteDatabase);
                    }
                }
            }

            // Forwards first-time creation to every registered callback in list order.
            public void onCreate(SupportSQLiteDatabase supportSQLiteDatabase) {
                if (PuffsDatabase_Impl.this.mCallbacks != null) {
                    int size = PuffsDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        PuffsDatabase_Impl.this.mCallbacks.get(i).onCreate(supportSQLiteDatabase);
                    }
                }
            }

            // mDatabase is set and the invalidation tracker initialised on this connection before
            // any callback's onOpen runs.
            public void onOpen(SupportSQLiteDatabase supportSQLiteDatabase) {
                PuffsDatabase_Impl.this.mDatabase = supportSQLiteDatabase;
                PuffsDatabase_Impl.this.internalInitInvalidationTracker(supportSQLiteDatabase);
                if (PuffsDatabase_Impl.this.mCallbacks != null) {
                    int size = PuffsDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        PuffsDatabase_Impl.this.mCallbacks.get(i).onOpen(supportSQLiteDatabase);
                    }
                }
            }

            // Removes full-text-search sync triggers before a migration; onPostMigrate adds
            // nothing back.
            public void onPreMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
                DBUtil.dropFtsSyncTriggers(supportSQLiteDatabase);
            }

            public void onPostMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
            }

            // Builds the expected TableInfo for each table and compares it with what
            // TableInfo.read finds in the file. The Column arguments are name, SQL type, not-null
            // flag, primary-key position (1 for id, 0 otherwise) and default value. The first
            // mismatch returns a failed result whose message shows Expected and Found, and
            // saved_devices is read only after puffs_table passes.
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Capacity 12 matches the twelve puffs_table columns. A column added to Puffs
                // needs an entry here as well as in createAllTables, or the comparison finds an
                // extra column and fails.
                HashMap hashMap = new HashMap(12);
                hashMap.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap.put("date_added", new TableInfo.Column("date_added", "INTEGER", true, 0, null, 1));
                hashMap.put("timezone", new TableInfo.Column("timezone", "TEXT", false, 0, null, 1));
                hashMap.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, 1));
                hashMap.put("mac", new TableInfo.Column("mac", "TEXT", false, 0, null, 1));
                hashMap.put("device_time", new TableInfo.Column("device_time", "INTEGER", false, 0, null, 1));
                hashMap.put("usage_time", new TableInfo.Column("usage_time", "INTEGER", false, 0, null, 1));
                hashMap.put("counterState", new TableInfo.Column("counterState", "INTEGER", true, 0, null, 1));
                hashMap.put("toSend", new TableInfo.Column("toSend", "INTEGER", true, 0, null, 1));
                hashMap.put("environmentalData", new TableInfo.Column("environmentalData", "TEXT", false, 0, null, 1));
                hashMap.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, 1));
                hashMap.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, 1));
                // The two empty sets mean no foreign keys and no indices are expected, so adding
                // an index to the table would make the comparison fail.
                TableInfo tableInfo = new TableInfo("puffs_table", hashMap, new HashSet(0), new HashSet(0));
                TableInfo read = TableInfo.read(supportSQLiteDatabase, "puffs_table");
                if (!tableInfo.equals(read)) {
                    return new RoomOpenHelper.ValidationResult(false, "puffs_table(eu.soltavia.findairble.database.Puffs).\n Expected:\n" + tableInfo + "\n Found:\n" + read);
                }
                HashMap hashMap2 = new HashMap(10);
                hashMap2.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap2.put("mac", new TableInfo.Column("mac", "TEXT", false, 0, null, 1));
                hashMap2.put("authorized", new TableInfo.Column("authorized", "INTEGER", true, 0, null, 1));
                hashMap2.put("gps", new TableInfo.Column("gps", "INTEGER", true, 0, null, 1));
                hashMap2.put("expirytyDate", new TableInfo.Column("expirytyDate", "INTEGER", true, 0, null, 1));
                hashMap2.put("researchName", new TableInfo.Column("researchName", "TEXT", false, 0, null, 1));
                hashMap2.put("researchContact", new TableInfo.Column("researchContact", "TEXT", false, 0, null, 1));
                hashMap2.put("terms", new TableInfo.Column("terms", "TEXT", false, 0, null, 1));
                hashMap2.put("privacyPolicy", new TableInfo.Column("privacyPolicy", "TEXT", false, 0, null, 1));
                hashMap2.put("researcherName", new TableInfo.Column("researcherName", "TEXT", false, 0, null, 1));
                TableInfo tableInfo2 = new TableInfo("saved_devices", hashMap2, new HashSet(0), new HashSet(0));
                TableInfo read2 = TableInfo.read(supportSQLiteDatabase, "saved_devices");
                if (!tableInfo2.equals(read2)) {
                    return new RoomOpenHelper.ValidationResult(false, "saved_devices(eu.soltavia.findairble.database.SavedDevices).\n Expected:\n" + tableInfo2 + "\n Found:\n" + read2);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "4609a6081692c73949d7a84139feec00", "c493d69be185dc6165b8bc53fb9a7e39")).build());
    }

    /**
     * Registers both table names for change tracking, with no shadow tables and no views.
     */
    public InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "puffs_table", "saved_devices");
    }

    /**
     * Refuses to run on the main thread and deletes every row of both tables inside one
     * transaction. The finally block ends that transaction whether or not the deletes succeeded.
     */
    public void clearAllTables() {
        super.assertNotMainThread();
        SupportSQLiteDatabase writableDatabase = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            writableDatabase.execSQL("DELETE FROM `puffs_table`");
            writableDatabase.execSQL("DELETE FROM `saved_devices`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // A full WAL checkpoint then writes pending pages into the main file. VACUUM runs only
            // outside a transaction because SQLite rejects it inside one, for example when this
            // call is nested in an outer transaction.
            writableDatabase.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!writableDatabase.inTransaction()) {
                writableDatabase.execSQL("VACUUM");
            }
        }
    }

    /**
     * Double-checked lazy creation: the volatile read returns an existing DAO without locking, and
     * the synchronized block on this instance creates at most one PuffDaoImpl.
     */
    public PuffDao puffsDao() {
        PuffDao puffDao;
        if (this.puffsDao != null) {
            return this.puffsDao;
        }
        synchronized (this) {
            if (this.puffsDao == null) {
                this.puffsDao = new PuffDaoImpl(this);
            }
            puffDao = this.puffsDao;
        }
        return puffDao;
    }

    /**
     * Same pattern as puffsDao on the same lock, so the first creation of either DAO is serialized
     * with the other.
     */
    public DeviceDao savedDevicesDao() {
        DeviceDao deviceDao;
        if (this.savedDevicesDao != null) {
            return this.savedDevicesDao;
        }
        synchronized (this) {
            if (this.savedDevicesDao == null) {
                this.savedDevicesDao = new DeviceDaoImpl(this);
            }
            deviceDao = this.savedDevicesDao;
        }
        return deviceDao;
    }
}
