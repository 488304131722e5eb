/*
 * Handles consent form callbacks for AndromoApplication and writes its personalizedAds flag.
 * Closing the form stores whether PERSONALIZED was chosen, and an error resets the flag to false.
 * When the form loads, its dialog is shown full screen if that is allowed.
 */
package com.ixlerel.dev529291.app899437;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

final class ConsentListener extends ConsentFormListener {
    final AndromoApplication application;

    ConsentListener(AndromoApplication application) {
        this.application = application;
    }

    @Override
    public final void onConsentFormClosed(ConsentStatus consentStatus) {
        // Any other status, such as NON_PERSONALIZED or UNKNOWN, gives false.
        this.application.personalizedAds = consentStatus.equals(ConsentStatus.PERSONALIZED);
    }

    // Shows the loaded form full screen, or falls back to the listener's onConsentFormError() callback.
    @Override
    public final void onConsentFormLoaded() {
        ConsentForm form = this.application.consentForm;
        // A form that is not loaded and a user tagged as under the age of consent both take the
        // error path, which leaves personalizedAds false.
        if (form.loadState != ConsentForm.LoadState.LOADED || ConsentInformation.getInstance(form.context).isTaggedForUnderAgeOfConsent()) {
            form.listener.onConsentFormError();
            return;
        }
        form.dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        form.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        form.dialog.setOnShowListener(new ConsentForm.ShowListener(form));
        form.dialog.show();
        // If show() did not actually display the dialog, that is handled as an error as well.
        if (!form.dialog.isShowing()) {
            form.listener.onConsentFormError();
        }
    }

    @Override
    public final void onConsentFormError() {
        this.application.personalizedAds = false;
    }
}
