/*
 * Holds an authorization reply that Gson fills field by field through the @SerializedName keys. It
 * has plain getters and setters and no logic of its own. SavedDevices.setResearchInformation reads
 * its five research text fields, so renaming those getters affects that method too.
 */
package eu.soltavia.findairble.api;

import com.google.gson.annotations.SerializedName;

public class AuthAPIResponse {

    @SerializedName("Authorized")
    public boolean authorized;
    /**
     * The JSON key is spelled "ExpirytyDate" and must match the payload exactly for Gson to fill
     * it. The value is kept as a long, and nothing here checks or converts its unit.
     */
    @SerializedName("ExpirytyDate")
    public long date;
    @SerializedName("GPS")
    public boolean gps;
    /**
     * Only Gson or setKey fills key; the eight-argument constructor leaves it null.
     */
    @SerializedName("Key")
    public String key;
    @SerializedName("researchName")
    public String researchName;
    @SerializedName("researcherName")
    public String researcherName;
    @SerializedName("researchContact")
    public String researchContact;
    @SerializedName("privacyPolicy")
    public String privacyPolicy;
    @SerializedName("terms")
    public String terms;

    /**
     * Gson can build the object with this no-argument constructor and then assign the fields
     * directly.
     */
    public AuthAPIResponse() {
    }

    /**
     * Watch the parameter order: researcherName comes before researchName. Each value is still
     * assigned to its own field, so positional callers must follow this signature, not the field
     * order.
     */
    public AuthAPIResponse(boolean authorized, long date, boolean gps, String researcherName, String researchName, String researchContact, String privacyPolicy, String terms) {
        this.authorized = authorized;
        this.date = date;
        this.gps = gps;
        this.researchName = researchName;
        this.researcherName = researcherName;
        this.researchContact = researchContact;
        this.privacyPolicy = privacyPolicy;
        this.terms = terms;
    }

    public long getDate() {
        return this.date;
    }

    public String getKey() {
        return this.key;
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

    public void setDate(long date) {
        this.date = date;
    }

    public void setGps(boolean gps) {
        this.gps = gps;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPrivacyPolicy(String privacyPolicy) {
        this.privacyPolicy = privacyPolicy;
    }

    public void setResearchContact(String researchContact) {
        this.researchContact = researchContact;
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
