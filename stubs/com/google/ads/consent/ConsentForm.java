// Stand-in for the consent SDK's ConsentForm (the SDK is not served): a plain holder of the form
// state that ConsentListener reads. It reaches no consent server and shows no consent page, so
// load() answers as a form that could not load: through the listener's onConsentFormError().
package com.google.ads.consent;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class ConsentForm {

    public enum LoadState {
        NOT_READY,
        LOADING,
        LOADED
    }

    /** Listener of the form's dialog being shown; showing it needs no further work here. */
    public static class ShowListener implements DialogInterface.OnShowListener {

        final ConsentForm form;

        public ShowListener(ConsentForm form) {
            this.form = form;
        }

        @Override
        public void onShow(DialogInterface dialog) {
        }
    }

    public LoadState loadState = LoadState.NOT_READY;
    public Context context;
    public ConsentFormListener listener;
    public Dialog dialog;

    public ConsentForm(Context context, ConsentFormListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The library's load() fetches the form into a WebView; its error callback also carries a
     * description, which is absent here.
     */
    public void load() {
        listener.onConsentFormError();
    }
}
