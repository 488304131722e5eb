// Stand-in for the consent SDK's ConsentFormListener (the SDK is not served), with the callbacks
// ConsentListener overrides: onConsentFormClosed when the form is closed, onConsentFormLoaded when
// it has loaded, onConsentFormError on an error. Each does nothing unless overridden.
package com.google.ads.consent;

public abstract class ConsentFormListener {

    public void onConsentFormClosed(ConsentStatus consentStatus) {
    }

    public void onConsentFormLoaded() {
    }

    /**
     * The library's version takes an error description string.
     */
    public void onConsentFormError() {
    }
}
