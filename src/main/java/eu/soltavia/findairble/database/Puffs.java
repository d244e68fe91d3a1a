/*
 * Room entity for one row of puffs_table, with each field mapped to a column by @ColumnInfo.
 * PuffsDatabase registers this class, and its Impl creates and validates the matching table. The
 * primitive long, boolean and double fields become NOT NULL columns, while the String and Integer
 * fields may be null. environmentalData is stored as TEXT through EnvironmentalDataConverter.
 */
package eu.soltavia.findairble.database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import eu.soltavia.findairble.utils.EnvironmentalData;
import sdk.internal.core.util.EnvironmentalDataConverter;

@Entity(tableName = "puffs_table")
public class Puffs {

    /**
     * Left at 0, so Room treats the row as new on insert and assigns the next autoincrement id.
     */
    @PrimaryKey(autoGenerate = true)
    private long id = 0;

    @ColumnInfo(name = "date_added")
    private long dateAdded;

    @ColumnInfo(name = "timezone")
    private String timezone;

    @ColumnInfo(name = "date")
    private long date;

    @ColumnInfo(name = "mac")
    private String macAddress;

    /**
     * Boxed Integer, so device_time and usage_time are nullable columns. Unboxing a null value
     * into an int throws NullPointerException.
     */
    @ColumnInfo(name = "device_time")
    private Integer deviceTime;

    @ColumnInfo(name = "usage_time")
    private Integer usageTime;

    @ColumnInfo(name = "counterState")
    private long counterState;

    /**
     * Defaults to true, so every record built by either constructor starts marked; within this
     * class, only setToSend(false) clears it.
     */
    @ColumnInfo(name = "toSend")
    private boolean toSend = true;

    @ColumnInfo(name = "environmentalData")
    @TypeConverters(EnvironmentalDataConverter.class)
    private EnvironmentalData environmentalData;

    /**
     * Latitude and longitude default to 0.0 and no constructor sets them. A row whose coordinates
     * were never assigned through the setters therefore reads back as 0.0, 0.0.
     */
    @ColumnInfo(name = "latitude")
    private double latitude = 0.0d;

    @ColumnInfo(name = "longitude")
    private double longitude = 0.0d;

    public Puffs() {
    }

    /**
     * Fills the seven core fields; id, toSend, environmentalData and both coordinates keep their
     * defaults.
     */
    public Puffs(long dateAdded, String timezone, long date, String macAddress, Integer deviceTime, Integer usageTime, long counterState) {
        this.dateAdded = dateAdded;
        this.timezone = timezone;
        this.date = date;
        this.macAddress = macAddress;
        this.deviceTime = deviceTime;
        this.usageTime = usageTime;
        this.counterState = counterState;
    }

    public long getCounterState() {
        return this.counterState;
    }

    public long getDate() {
        return this.date;
    }

    public long getDateAdded() {
        return this.dateAdded;
    }

    public Integer getDeviceTime() {
        return this.deviceTime;
    }

    public EnvironmentalData getEnvironmentalData() {
        return this.environmentalData;
    }

    public long getId() {
        return this.id;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public String getMacAddress() {
        return this.macAddress;
    }

    public String getTimezone() {
        return this.timezone;
    }

    public Integer getUsageTime() {
        return this.usageTime;
    }

    public boolean isToSend() {
        return this.toSend;
    }

    public void setCounterState(long counterState) {
        this.counterState = counterState;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setDeviceTime(Integer deviceTime) {
        this.deviceTime = deviceTime;
    }

    public void setEnvironmentalData(EnvironmentalData environmentalData) {
        this.environmentalData = environmentalData;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setToSend(boolean toSend) {
        this.toSend = toSend;
    }

    public void setUsageTime(Integer usageTime) {
        this.usageTime = usageTime;
    }
}
