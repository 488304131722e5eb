// Stand-in for the consent SDK's ConsentForm (the SDK is not served): a plain holder of the form
// state that ConsentListener reads. It loads no form and shows no consent page.
package com.google.ads.consent;

import android.app.Dialog;
import android.content.Context;

public class ConsentForm {

    public enum LoadState {
        NOT_READY,
        LOADING,
        LOADED
    }

    public LoadState loadState = LoadState.NOT_READY;
    public Context context;
    public ConsentFormListener listener;
    public Dialog dialog;
}
