/*
 * Plain holder for one study's display text: its name, contact, terms, privacy policy and
 * researcher name, all stored as strings. FindAirSDK builds one for each saved device that has a
 * research name and passes the list to a ResearchTermsCallback.
 */
package eu.soltavia.findairble.entities;

public class TermsOfResearch {
  private String researchName;
  private String researchContact;
  private String terms;
  private String privacyPolicy;
  private String researcherName;

  /**
   * The argument order is name, contact, terms, privacy policy, researcher name. All five are
   * strings, so swapped arguments still compile and go unnoticed.
   */
  public TermsOfResearch(String researchName, String researchContact, String terms, String privacyPolicy, String researcherName) {
    this.researchName = researchName;
    this.researchContact = researchContact;
    this.researcherName = researcherName;
    this.terms = terms;
    this.privacyPolicy = privacyPolicy;
  }

  public String getPrivacyPolicy() {
    return privacyPolicy;
  }

  public String getResearchContact() {
    return researchContact;
  }

  public String getResearchName() {
    return researchName;
  }

  public String getResearcherName() {
    return researcherName;
  }

  public String getTerms() {
    return terms;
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
