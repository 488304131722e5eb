// The click callback that the data-binding compiler generates for a binding: a view click handed on
// to the binding.
package com.ixlerel.dev529291.app899437.generated.callback;

import android.view.View;

/**
 * Wraps one Listener and forwards every view click to it; apart from that listener it keeps no
 * state of its own.
 */
public final class OnClickListener implements View.OnClickListener {

    public interface Listener {
        void _internalCallbackOnClick(View view);
    }

    private final Listener listener;

    public OnClickListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // The clicked view is handed on as it is.
        listener._internalCallbackOnClick(view);
    }
}
