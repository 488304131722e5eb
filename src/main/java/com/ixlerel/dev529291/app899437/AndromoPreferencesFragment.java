package com.ixlerel.dev529291.app899437;

import android.support.v7.preference.PreferenceFragmentCompat;

public class AndromoPreferencesFragment extends PreferenceFragmentCompat {

    /**
     * Overrides onCreatePreferences with an empty body, so calling it does nothing.
     */
    @Override
    public final void onCreatePreferences(android.os.Bundle savedInstanceState, String rootKey) {
    }
}
