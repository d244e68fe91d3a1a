/*
 * Holds a save reply that Gson fills from the annotated keys. It reuses AuthAPIResponse's
 * authorization, expiry and GPS keys, including the "ExpirytyDate" spelling, and adds a status
 * string and an EnvironmentalData object.
 */
package eu.soltavia.findairble.api;

import com.google.gson.annotations.SerializedName;

import eu.soltavia.findairble.utils.EnvironmentalData;

public class SaveSDKAPIResponse {

    @SerializedName("Authorized")
    public boolean authorized;
    @SerializedName("ExpirytyDate")
    public long date;
    @SerializedName("GPS")
    public boolean gps;
    @SerializedName("Status")
    public String status;
    @SerializedName("EnvironmentalData")
    public EnvironmentalData environmentalData;

    /**
     * Sets only three fields, so gps stays false and environmentalData stays null until a setter
     * or deserialization fills them.
     */
    public SaveSDKAPIResponse(boolean authorized, long date, String status) {
        this.authorized = authorized;
        this.date = date;
        this.status = status;
    }

    public long getDate() {
        return this.date;
    }

    public EnvironmentalData getEnvironmentalData() {
        return this.environmentalData;
    }

    public String getStatus() {
        return this.status;
    }

    public boolean isAuthorized() {
        return this.authorized;
    }

    public boolean isGps() {
        return this.gps;
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setEnvironmentalData(EnvironmentalData environmentalData) {
        this.environmentalData = environmentalData;
    }

    public void setGps(boolean gps) {
        this.gps = gps;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
