/*
 * Room entity for one row of saved_devices, pairing a MAC address with the authorization result
 * and research details from an AuthAPIResponse. It has no explicit constructor, so Room builds it
 * with the default one and fills it through the setters. setResearchInformation copies the five
 * text fields in one call. The MAC address, authorized flag, gps flag and expiry value must be set
 * separately.
 */
package eu.soltavia.findairble.database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import eu.soltavia.findairble.api.AuthAPIResponse;

@Entity(tableName = "saved_devices")
public class SavedDevices {

    /**
     * Left at 0, so Room assigns an autoincrement id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    private long id = 0;

    @ColumnInfo(name = "mac")
    private String macAddress;

    @ColumnInfo(name = "authorized")
    private boolean authorized;

    @ColumnInfo(name = "gps")
    private boolean gps;

    /**
     * Schema validation checks the column name expirytyDate against the saved_devices table, so
     * changing it also needs a matching schema change.
     */
    @ColumnInfo(name = "expirytyDate")
    private long expirytyDate;

    @ColumnInfo(name = "researchName")
    private String researchName;

    @ColumnInfo(name = "researchContact")
    private String researchContact;

    @ColumnInfo(name = "terms")
    private String terms;

    @ColumnInfo(name = "privacyPolicy")
    private String privacyPolicy;

    @ColumnInfo(name = "researcherName")
    private String researcherName;

    public long getExpirytyDate() {
        return this.expirytyDate;
    }

    public long getId() {
        return this.id;
    }

    public String getMacAddress() {
        return this.macAddress;
    }

    public String getPrivacyPolicy() {
        return this.privacyPolicy;
    }

    public String getResearchContact() {
        return this.researchContact;
    }

    public String getResearchName() {
        return this.researchName;
    }

    public String getResearcherName() {
        return this.researcherName;
    }

    public String getTerms() {
        return this.terms;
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

    public void setExpirytyDate(long expirytyDate) {
        this.expirytyDate = expirytyDate;
    }

    public void setGps(boolean gps) {
        this.gps = gps;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setPrivacyPolicy(String privacyPolicy) {
        this.privacyPolicy = privacyPolicy;
    }

    public void setResearchContact(String researchContact) {
        this.researchContact = researchContact;
    }

    /**
     * Copies researchName, researcherName, researchContact, privacyPolicy and terms from the
     * response, overwriting the current values even with null. authorized, gps, the expiry date
     * and the key are not taken from the response. A null response throws NullPointerException at
     * the first getter call.
     */
    public void setResearchInformation(AuthAPIResponse authAPIResponse) {
        this.researchName = authAPIResponse.getResearchName();
        this.researcherName = authAPIResponse.getResearcherName();
        this.researchContact = authAPIResponse.getResearchContact();
        this.privacyPolicy = authAPIResponse.getPrivacyPolicy();
        this.terms = authAPIResponse.getTerms();
    }

    public void setResearchName(String researchName) {
        this.researchName = researchName;
    }

    public void setResearcherName(String researcherName) {
        this.researcherName = researcherName;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }
}
