// Stand-in for the data-binding runtime's ViewDataBinding. The runtime that is served (1.3.1) keeps
// CREATE_PROPERTY_LISTENER and mLocalFieldObservers private, which the bindings read, and needs the
// mapper classes that the data-binding compiler generates. This one maps a layout's tagged views,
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
        private BaseObservable mTarget;
        private final int localFieldId;

        WeakListener(ViewDataBinding binding, int localFieldId) {
            super(binding);
            this.localFieldId = localFieldId;
        }

        /** The observed object. */
        public BaseObservable getTarget() {
            return mTarget;
        }

        /**
         * Only stores the target; the library's setTarget also removes the old target's callback
         * and adds one to the new target, which here registerTo does.
         */
        public void setTarget(BaseObservable target) {
            mTarget = target;
        }

        @Override
        public void onPropertyChanged(BaseObservable sender, int propertyId) {
            ViewDataBinding binding = get();
            if (binding == null) {
                sender.removeOnPropertyChangedCallback(this);
            } else if (binding.onFieldChange(localFieldId, propertyId)) {
                binding.requestRebind();
            }
        }
    }

    protected static final CreateWeakListener CREATE_PROPERTY_LISTENER = WeakListener::new;

    protected final WeakListener[] mLocalFieldObservers;
    final DataBindingComponent bindingComponent;
    private boolean rebindPosted;

    /**
     * Root is not stored; the library keeps it and returns it from getRoot().
     */
    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        this.bindingComponent = bindingComponent;
        this.mLocalFieldObservers = new WeakListener[localFieldCount];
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
        // Uses the view's plain tag; the library stores the binding under a keyed tag when the
        // app's minimum SDK is 14 or higher.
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
        // Posts through a Handler; the library schedules the pass through Choreographer frame
        // callbacks on API 16 and later.
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (this) {
                rebindPosted = false;
            }
            executeBindingsOn(this);
        });
    }

    /** Runs the other binding's pending bindings now; one with nothing pending is left alone. */
    protected static void executeBindingsOn(ViewDataBinding other) {
        // The library also guards against a pass starting inside a running one and notifies rebind
        // callbacks; this only checks for pending work.
        if (other.hasPendingBindings()) {
            other.executeBindings();
        }
    }

    public abstract boolean setVariable(int variableId, Object value);

    protected abstract void executeBindings();

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    /** Handles a change of the object observed in a slot; true when it needs a rebind. */
    protected abstract boolean onFieldChange(int localFieldId, int fieldId);

    /** Starts observing the object in a slot through a listener made by creator. */
    protected void registerTo(int localFieldId, BaseObservable observable, CreateWeakListener creator) {
        WeakListener listener = creator.create(this, localFieldId);
        listener.setTarget(observable);
        mLocalFieldObservers[localFieldId] = listener;
        observable.addOnPropertyChangedCallback(listener);
    }

    /** Stops observing the object in a slot. */
    protected void unregisterFrom(int localFieldId) {
        WeakListener listener = mLocalFieldObservers[localFieldId];
        if (listener != null) {
            listener.getTarget().removeOnPropertyChangedCallback(listener);
            mLocalFieldObservers[localFieldId] = null;
        }
    }
}
