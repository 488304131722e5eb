// Stand-in for the data-binding runtime's generated long-click callback (the runtime is not
// served, and the bindings call it under this shrunk name): a long click handed on to the binding,
// whose answer tells whether it was handled.
package android.databinding.a.a;

import android.view.View;

public final class OnLongClickListener implements View.OnLongClickListener {

    public interface Listener {
        boolean a();
    }

    private final Listener listener;

    public OnLongClickListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onLongClick(View view) {
        return listener.a();
    }
}
