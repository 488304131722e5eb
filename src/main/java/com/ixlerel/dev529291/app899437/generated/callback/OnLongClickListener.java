// The long-click callback that the data-binding compiler generates for a binding: a long click
// handed on to the binding, whose answer tells whether it was handled.
package com.ixlerel.dev529291.app899437.generated.callback;

import android.view.View;

public final class OnLongClickListener implements View.OnLongClickListener {

    public interface Listener {
        boolean _internalCallbackOnLongClick();
    }

    private final Listener listener;

    public OnLongClickListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onLongClick(View view) {
        // The view is dropped because the binding's callback takes none; its boolean is returned
        // unchanged, and true tells Android the long click was consumed.
        return listener._internalCallbackOnLongClick();
    }
}
