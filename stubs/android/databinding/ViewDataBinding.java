// Stand-in for the data-binding runtime's ViewDataBinding (the runtime is not served, and the
// bindings call some of its members under shrunk names: a(int, int) is the field-change handler,
// a(observable, creator) and g() register and unregister the observable in slot 0, b_3 creates
// property listeners and c_3 holds the listener of each slot). It maps a layout's tagged views,
// reruns executeBindings on the main thread after a change, and rebinds when an observed object
// reports a change that the binding accepts.
package android.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public abstract class ViewDataBinding extends BaseObservable {

    /** Included layouts of a binding; none of this app's layouts includes another. */
    public static class IncludedLayouts {
    }

    protected interface CreateWeakListener {
        WeakListener create(ViewDataBinding binding, int localFieldId);
    }

    /** Listens to one observed object for a binding, which it holds weakly. */
    protected static class WeakListener extends WeakReference<ViewDataBinding>
            implements BaseObservable.OnPropertyChangedCallback {
        /** The observed object. */
        public BaseObservable c;
        private final int localFieldId;

        WeakListener(ViewDataBinding binding, int localFieldId) {
            super(binding);
            this.localFieldId = localFieldId;
        }

        @Override
        public void onPropertyChanged(BaseObservable sender, int propertyId) {
            ViewDataBinding binding = get();
            if (binding == null) {
                sender.removeOnPropertyChangedCallback(this);
            } else if (binding.a(localFieldId, propertyId)) {
                binding.requestRebind();
            }
        }
    }

    protected static final CreateWeakListener b_3 = WeakListener::new;

    protected final WeakListener[] c_3;
    final DataBindingComponent bindingComponent;
    private boolean rebindPosted;

    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        this.bindingComponent = bindingComponent;
        this.c_3 = new WeakListener[localFieldCount];
    }

    /**
     * Fills a views array from the tree under root: the root by its "layout/<name>_<n>" tag, any
     * view by a "binding_<n>" tag, and an untagged view by the slot its id has in viewsWithIds.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root,
            int numBindings, IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] views = new Object[numBindings];
        mapBindings(root, root, views, viewsWithIds);
        return views;
    }

    private static void mapBindings(View view, View root, Object[] views, SparseIntArray viewsWithIds) {
        Object tag = view.getTag();
        String name = tag instanceof String ? (String) tag : "";
        int index = -1;
        if (view == root && name.startsWith("layout/")) {
            index = Integer.parseInt(name.substring(name.lastIndexOf('_') + 1));
        } else if (name.startsWith("binding_")) {
            index = Integer.parseInt(name.substring("binding_".length()));
        } else if (viewsWithIds != null && view.getId() != View.NO_ID) {
            index = viewsWithIds.get(view.getId(), -1);
        }
        if (index >= 0 && views[index] == null) {
            views[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(group.getChildAt(i), root, views, viewsWithIds);
            }
        }
    }

    /** Marks the root view as bound by this binding. */
    protected void setRootTag(View view) {
        view.setTag(this);
    }

    /** Runs the pending bindings on the main thread; requests made before it runs share one pass. */
    protected void requestRebind() {
        synchronized (this) {
            if (rebindPosted) {
                return;
            }
            rebindPosted = true;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (this) {
                rebindPosted = false;
            }
            executeBindingsOn(this);
        });
    }

    /** Runs the other binding's pending bindings now; one with nothing pending is left alone. */
    protected static void executeBindingsOn(ViewDataBinding other) {
        if (other.hasPendingBindings()) {
            other.executeBindings();
        }
    }

    public abstract boolean setVariable(int variableId, Object value);

    protected abstract void executeBindings();

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    /** Handles a change of the object observed in a slot; true when it needs a rebind. */
    protected abstract boolean a(int localFieldId, int fieldId);

    /** Starts observing the object in slot 0 through a listener made by creator. */
    protected void a(BaseObservable observable, CreateWeakListener creator) {
        WeakListener listener = creator.create(this, 0);
        listener.c = observable;
        c_3[0] = listener;
        observable.addOnPropertyChangedCallback(listener);
    }

    /** Stops observing the object in slot 0. */
    protected void g() {
        WeakListener listener = c_3[0];
        if (listener != null) {
            listener.c.removeOnPropertyChangedCallback(listener);
            c_3[0] = null;
        }
    }
}
