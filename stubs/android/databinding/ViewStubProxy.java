// Stand-in for the data-binding runtime's ViewStubProxy (see ViewDataBinding for why the runtime is
// not used). When the stub inflates, a layout whose root is tagged "layout/<name>_<n>" gets the
// binding class named after it in the holder's package (track_item gives TrackItemBinding), and the
// holder rebinds at once so that the new binding is bound too.
package android.databinding;

import android.view.View;
import android.view.ViewStub;

public class ViewStubProxy {

    /** Binding of the inflated layout; null before inflation and for a layout without one. */
    private ViewDataBinding mViewDataBinding;
    /** The binding whose layout holds the stub. */
    private ViewDataBinding mContainingBinding;

    public ViewStubProxy(ViewStub viewStub) {
        // Replaces any listener on the stub, and unlike the library's proxy it forwards inflation
        // to no listener set by the caller.
        viewStub.setOnInflateListener((stub, inflated) -> {
            mViewDataBinding = bind(inflated);
            mContainingBinding.invalidateAll();
            ViewDataBinding.executeBindingsOn(mContainingBinding);
        });
    }

    public void setContainingBinding(ViewDataBinding containingBinding) {
        mContainingBinding = containingBinding;
    }

    public ViewDataBinding getBinding() {
        return mViewDataBinding;
    }

    /**
     * Finds the class by name through reflection; the library binds through DataBindingUtil and
     * its generated mapper, keyed by the layout's resource id.
     */
    private ViewDataBinding bind(View inflated) {
        Object tag = inflated.getTag();
        if (!(tag instanceof String) || !((String) tag).startsWith("layout/")) {
            return null;
        }
        String layout = (String) tag;
        StringBuilder className = new StringBuilder(mContainingBinding.getClass().getPackage().getName()).append('.');
        for (String word : layout.substring("layout/".length(), layout.lastIndexOf('_')).split("_")) {
            className.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        try {
            return (ViewDataBinding) Class.forName(className.append("Binding").toString())
                    .getConstructor(DataBindingComponent.class, View.class)
                    .newInstance(mContainingBinding.bindingComponent, inflated);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("No binding for " + layout, ex);
        }
    }
}
