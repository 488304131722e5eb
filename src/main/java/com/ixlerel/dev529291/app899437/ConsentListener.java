package com.ixlerel.dev529291.app899437;

import android.graphics.drawable.ColorDrawable;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentForm$3;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

final class ConsentListener extends ConsentFormListener {
    final AndromoApplication application;

    ConsentListener(AndromoApplication application) {
        this.application = application;
    }

    @Override
    public final void a(ConsentStatus consentStatus) {
        // Only PERSONALIZED turns personalized ads on; every other status sets false.
        this.application.personalizedAds = consentStatus.equals(ConsentStatus.PERSONALIZED);
    }

    // Shows the loaded form full screen, or falls back to the listener's b() callback.
    @Override
    public final void a() {
        ConsentForm form = this.application.consentForm;
        if (form.loadState != ConsentForm.LoadState.LOADED || ConsentInformation.a(form.context).b()) {
            form.listener.b();
            return;
        }
        // -1 is MATCH_PARENT for both dimensions, and color 0 is fully transparent.
        form.dialog.getWindow().setLayout(-1, -1);
        form.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        form.dialog.setOnShowListener(new ConsentForm$3(form));
        form.dialog.show();
        // If show() did not leave the dialog visible, fall back the same way as an unloaded form.
        if (!form.dialog.isShowing()) {
            form.listener.b();
        }
    }

    @Override
    public final void b() {
        // This callback always switches to non-personalized ads.
        this.application.personalizedAds = false;
    }
}
