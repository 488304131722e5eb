// Stand-in for the consent SDK's ConsentInformation (the SDK is not served): getInstance(Context)
// gives the instance and isTaggedForUnderAgeOfConsent() tells whether the user is tagged as under
// the age of consent. This stand-in reaches no consent server, so no user is tagged.
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {

    private static ConsentInformation instance;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null)
            instance = new ConsentInformation();
        return instance;
    }

    public boolean isTaggedForUnderAgeOfConsent() {
        // Always false; the library returns the tag last set through setTagForUnderAgeOfConsent.
        return false;
    }
}
