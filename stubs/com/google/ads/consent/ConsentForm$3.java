// Stand-in for the consent SDK's show listener of a ConsentForm (the SDK is not served), under the
// name ConsentListener imports. Showing the form's dialog needs no further work here.
package com.google.ads.consent;

import android.content.DialogInterface;

public class ConsentForm$3 implements DialogInterface.OnShowListener {

    final ConsentForm form;

    public ConsentForm$3(ConsentForm form) {
        this.form = form;
    }

    @Override
    public void onShow(DialogInterface dialog) {
    }
}
