/*
 * One usage event reported by a device: its MAC, a timestamp with time zone, a counter reading,
 * two further time values and optional environmental data. FindAirSDK passes it to
 * UsagesAddedListener, and when the usage API answers it first attaches the environmental data
 * from that response. Because it implements Serializable, a whole Usage can be written out at
 * once.
 */
package eu.soltavia.findairble.entities;

import eu.soltavia.findairble.utils.EnvironmentalData;

import java.io.Serializable;

public class Usage implements Serializable {
    private long date;
    private String macAddress;
    private String timezone;
    private long counterState;
    private long faTime;
    private long faUsageTime;
    /**
     * Null until setEnvironmentalData is called; as a field of a Serializable class, it must be
     * serializable itself or be null when a Usage is serialized.
     */
    private EnvironmentalData environmentalData;

    public long getDate() {
        return date;
    }

    public long getFaUsageTime() {
        return faUsageTime;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setFaUsageTime(long faUsageTime) {
        this.faUsageTime = faUsageTime;
    }

    /**
     * Short form: faTime and faUsageTime stay 0 and environmentalData stays null until they are
     * set.
     */
    public Usage(String macAddress, long date, String timezone, long counterState) {
        this.macAddress = macAddress;
        this.date = date;
        this.timezone = timezone;
        this.counterState = counterState;
    }

    public Usage(String macAddress, long date, String timezone, long counterState, long faTime, long faUsageTime) {
        this.macAddress = macAddress;
        this.date = date;
        this.timezone = timezone;
        this.counterState = counterState;
        this.faTime = faTime;
        this.faUsageTime = faUsageTime;
    }

    public long getCounterState() {
        return counterState;
    }

    public long getFaTime() {
        return faTime;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setCounterState(long counterState) {
        this.counterState = counterState;
    }

    public void setFaTime(long faTime) {
        this.faTime = faTime;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public EnvironmentalData getEnvironmentalData() {
        return environmentalData;
    }


    public void setEnvironmentalData(EnvironmentalData environmentalData) {
        this.environmentalData = environmentalData;
    }


}
