// Stand-in for the data-binding runtime's generated click callback (the runtime is not served,
// and the bindings call it under this shrunk name): a view click handed on to the binding.
package android.databinding.a.a;

import android.view.View;

public final class OnClickListener implements View.OnClickListener {

    public interface Listener {
        void a(View view);
    }

    private final Listener listener;

    public OnClickListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        listener.a(view);
    }
}
