/*
 * Holds state for a list item layout whose only bound view is contentLayout. setVariable stores
 * nine values keyed by binding id without touching dirtyFlags or requesting a rebind. Changes in
 * the five observed slots reach onFieldChange, which sets one dirty bit per slot. executeBindings
 * only clears dirtyFlags and writes to no view, so hasPendingBindings turns false after each pass
 * until a field change or invalidateAll marks a bit again.
 */
package com.ixlerel.dev529291.app899437.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.ixlerel.dev529291.app899437.ItemData;
import com.ixlerel.dev529291.app899437.TrackItemState;

public final class MusicItemBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewIdMap = null;
    public final LinearLayout contentLayout;
    private TrackItemState viewModel;
    private ObservableBoolean enabled;
    private ViewDataBinding childBinding;
    private ObservableInt countValue;
    private ObservableInt indexValue;
    private String titleText;
    private ItemData itemData;
    private int marginValue;
    private int sizeValue;
    private long dirtyFlags;

    public MusicItemBinding(DataBindingComponent bindingComponent, View root) {
        // Five observable slots, matching cases 0 to 4 in onFieldChange(int, int) and dirty bits
        // 1, 2, 4, 8 and 16.
        super(bindingComponent, root, 5);
        // Replaced with 512 by the invalidateAll call at the end of this constructor.
        this.dirtyFlags = -1L;
        // One slot is mapped, the tagged root LinearLayout at index 0; no view is looked up by id,
        // so viewIdMap and includes stay null.
        this.contentLayout = (LinearLayout) mapBindings(bindingComponent, root, 1, includes, viewIdMap)[0];
        // Clears the binding tag mapBindings used to locate this view.
        this.contentLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final boolean setVariable(int index, Object object) {
        // Returns true for the nine known ids and false for any other. A value of the wrong type
        // throws ClassCastException, and null for id 52 or 14 throws NullPointerException when
        // unboxed.
        if (9 == index) {
            this.viewModel = (TrackItemState) object;
        } else if (32 == index) {
            this.enabled = (ObservableBoolean) object;
        } else if (35 == index) {
            this.childBinding = (ViewDataBinding) object;
        } else if (38 == index) {
            this.countValue = (ObservableInt) object;
        } else if (4 == index) {
            this.indexValue = (ObservableInt) object;
        } else if (11 == index) {
            this.titleText = (String) object;
        } else if (52 == index) {
            this.sizeValue = (Integer) object;
        } else if (14 == index) {
            this.marginValue = (Integer) object;
        } else if (49 == index) {
            this.itemData = (ItemData) object;
        } else {
            return false;
        }
        return true;
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0L;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // 512 is bit 9, apart from the five field bits; any nonzero value keeps
            // hasPendingBindings true until executeBindings clears it.
            this.dirtyFlags = 512L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    private boolean onChangeViewModel(int fieldId) {
        // Only fieldId 0 marks the bit and returns true; any other id returns false, and the four
        // handlers below follow the same rule with their own bit.
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeEnabled(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeChild(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeCount(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeIndex(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 16L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId) {
        // Example: localFieldId 3 with fieldId 0 reaches onChangeCount and sets bit 8; a
        // localFieldId above 4 returns false without touching dirtyFlags.
        switch (localFieldId) {
            case 0:
                return onChangeViewModel(fieldId);
            case 1:
                return onChangeEnabled(fieldId);
            case 2:
                return onChangeChild(fieldId);
            case 3:
                return onChangeCount(fieldId);
            case 4:
                return onChangeIndex(fieldId);
            default:
                return false;
        }
    }
}
