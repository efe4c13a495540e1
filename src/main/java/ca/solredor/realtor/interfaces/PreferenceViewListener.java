/*
 * Declares ten no-argument methods, eight named start and two named reset, that an implementer
 * must provide.
 */
package ca.solredor.realtor.interfaces;

public interface PreferenceViewListener {
    void startMyAccountInfoSettings();
    void startCommunicationsSettings();
    void startTermsOfUse();
    void startPrivacyPolicy();
    void startLegalView();
    void startContactUs();
    void startFaqView();
    void startAppIntro();
    void resetLanguage();
    void resetAllSettings();
}
