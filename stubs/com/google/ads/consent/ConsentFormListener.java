// Stand-in for the consent SDK's ConsentFormListener (the SDK is not served), with its callbacks
// under the names ConsentListener overrides: a(ConsentStatus) when the form is closed, a() when it
// has loaded, b() on an error. Each does nothing unless overridden.
package com.google.ads.consent;

public abstract class ConsentFormListener {

    public void a(ConsentStatus consentStatus) {
    }

    public void a() {
    }

    public void b() {
    }
}
