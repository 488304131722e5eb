/*
 * Binds a screen layout that has no variables and observes no fields, exposing ten views. A
 * DrawerLayout and a CoordinatorLayout are reached by binding tag, eight more by id, and the app
 * bar and music controls ViewStubs are wrapped in ViewStubProxy. The rebind cycle uses one dirty
 * bit: invalidateAll sets it, while executeBindings clears it and then runs pending bindings on
 * each stub whose binding already exists.
 */
package com.ixlerel.dev529291.app899437.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.ViewStubProxy;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.Space;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixlerel.dev529291.app899437.R;

public final class PlayerScreenDrawerBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Places the eight id-located views in slots 2 to 9 of the views array; slots 0 and 1 are
     * found by their binding tags.
     */
    private static final SparseIntArray viewIdMap = new SparseIntArray();
    public final ViewStubProxy appBarStub;
    public final ImageView backgroundImage;
    public final FrameLayout bannerAdStaticContainer;
    public final View bannerDivider;
    public final View bannerScrim;
    public final Space bannerScrimStart;
    public final LinearLayout contentAdLayout;
    public final DrawerLayout drawerLayout;
    public final CoordinatorLayout coordinatorLayout;
    public final ViewStubProxy musicControlsStub;
    private long dirtyFlags;

    static {
        viewIdMap.put(R.id.background_image, 2);
        viewIdMap.put(R.id.app_bar, 3);
        viewIdMap.put(R.id.music_controls, 4);
        viewIdMap.put(R.id.bannerScrimStart, 5);
        viewIdMap.put(R.id.bannerScrim, 6);
        viewIdMap.put(R.id.bannerDivider, 7);
        viewIdMap.put(R.id.bannerAdStaticContainer, 8);
        viewIdMap.put(R.id.contentAdLayout, 9);
    }

    public PlayerScreenDrawerBinding(DataBindingComponent bindingComponent, View root) {
        // Zero observable slots, matching an onFieldChange that always returns false.
        super(bindingComponent, root, 0);
        // Overwritten with 1 when invalidateAll runs at the end of this constructor.
        this.dirtyFlags = -1L;
        // 10 slots are needed because the highest index used is 9.
        Object[] views = mapBindings(bindingComponent, root, 10, includes, viewIdMap);
        this.appBarStub = new ViewStubProxy((ViewStub) views[3]);
        // Links the proxy back to this binding, used later when the stub is inflated and its
        // binding is built.
        this.appBarStub.setContainingBinding(this);
        this.backgroundImage = (ImageView) views[2];
        this.bannerAdStaticContainer = (FrameLayout) views[8];
        this.bannerDivider = (View) views[7];
        this.bannerScrim = (View) views[6];
        this.bannerScrimStart = (Space) views[5];
        this.contentAdLayout = (LinearLayout) views[9];
        this.drawerLayout = (DrawerLayout) views[0];
        // Removes the tag that mapBindings used to locate this view.
        this.drawerLayout.setTag(null);
        this.coordinatorLayout = (CoordinatorLayout) views[1];
        this.coordinatorLayout.setTag(null);
        this.musicControlsStub = new ViewStubProxy((ViewStub) views[4]);
        this.musicControlsStub.setContainingBinding(this);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final boolean setVariable(int localFieldId, Object object) {
        // Stores nothing and reports every id as handled.
        return true;
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0L;
        }
        // Skipped while the stub has no binding yet.
        if (this.appBarStub.getBinding() != null) {
            executeBindingsOn(this.appBarStub.getBinding());
        }
        if (this.musicControlsStub.getBinding() != null) {
            executeBindingsOn(this.musicControlsStub.getBinding());
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Bit 1 is the only dirty bit; hasPendingBindings stays true until executeBindings
            // clears it.
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int bit) {
        return false;
    }
}
