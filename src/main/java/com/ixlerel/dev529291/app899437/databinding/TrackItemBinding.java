/*
 * Binds a track row made of a root ConstraintLayout, an icon and a title text, and forwards clicks
 * on the root to listeners held by the bound model. setVariable id 9 stores the model, keeps slot
 * 0 observing it, sets bit 1 and requests a rebind. Id 49 stores item data and sets bit 8, while
 * ids 35 and 14 are only stored. executeBindings takes and clears dirtyFlags under the lock,
 * applies title and icon when bit 1 or 16 is set, and attaches the click listeners on bit 16.
 */
package com.ixlerel.dev529291.app899437.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.ixlerel.dev529291.app899437.R;
import com.ixlerel.dev529291.app899437.TintableImageView;
import com.ixlerel.dev529291.app899437.ItemData;
import com.ixlerel.dev529291.app899437.TrackItemModel;
import com.ixlerel.dev529291.app899437.TrackItemState;

public class TrackItemBinding extends ViewDataBinding implements com.ixlerel.dev529291.app899437.generated.callback.OnClickListener.Listener, com.ixlerel.dev529291.app899437.generated.callback.OnLongClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewIdMap = new SparseIntArray();
    public final Guideline guideline;
    public final TintableImageView icon;
    public final ConstraintLayout rootLayout;
    public final TextView titleView;
    private final View.OnLongClickListener longClickListener;
    private final View.OnClickListener clickListener;
    private TrackItemModel trackItem;
    private TrackItemBinding childItemBinding;
    private int positionValue;
    private ItemData itemData;
    private long dirtyFlags;

    static {
        // Only the guideline is found by id, into slot 3; root, icon and title in slots 0 to 2
        // come from binding tags, which the constructor clears.
        viewIdMap.put(R.id.guideline, 3);
    }

    public TrackItemBinding(DataBindingComponent bindingComponent, View root) {
        // Two observable slots: 0 tracks the model and 1 the title, as dispatched in
        // onFieldChange(int, int).
        super(bindingComponent, root, 2);
        this.dirtyFlags = -1L;
        // 4 is the views array length: root 0, icon 1, title 2, guideline 3.
        Object[] views = mapBindings(bindingComponent, root, 4, includes, viewIdMap);
        this.guideline = (Guideline) views[3];
        this.icon = (TintableImageView) views[1];
        this.icon.setTag(null);
        this.rootLayout = (ConstraintLayout) views[0];
        this.rootLayout.setTag(null);
        this.titleView = (TextView) views[2];
        this.titleView.setTag(null);
        setRootTag(root);
        // Both listeners get this binding as their Listener, whose two _internalCallback methods
        // below handle the events.
        this.longClickListener = new com.ixlerel.dev529291.app899437.generated.callback.OnLongClickListener(this);
        this.clickListener = new com.ixlerel.dev529291.app899437.generated.callback.OnClickListener(this);
        invalidateAll();
    }

    @Override
    public final boolean setVariable(int index, Object object) {
        if (9 == index) {
            TrackItemModel model = (TrackItemModel) object;
            ViewDataBinding.CreateWeakListener listenerFactory = ViewDataBinding.CREATE_PROPERTY_LISTENER;
            // Re-register the observer only when the observed model changes
            if (model == null) {
                // A null model drops the slot 0 observer, so the previous model's changes no
                // longer mark bit 1.
                this.unregisterFrom(0);
            } else {
                ViewDataBinding.WeakListener observer = mLocalFieldObservers[0];
                if (observer != null) {
                    // The same model again keeps the existing observer, so repeated calls register
                    // nothing new; a different one is swapped in.
                    if (observer.getTarget() != model) {
                        this.unregisterFrom(0);
                        this.registerTo(0, model, listenerFactory);
                    }
                } else {
                    this.registerTo(0, model, listenerFactory);
                }
            }
            this.trackItem = model;
            synchronized (this) {
                this.dirtyFlags |= 1L;
            }
            // Notifies observers of this binding itself that variable 9 changed, separate from the
            // view update that requestRebind schedules.
            notifyPropertyChanged(9);
            this.requestRebind();
            return true;
        } else if (35 == index) {
            this.childItemBinding = (TrackItemBinding) object;
            return true;
        } else if (14 == index) {
            // Unboxes, so null throws NullPointerException; no dirty bit is set and no rebind is
            // requested.
            this.positionValue = (Integer) object;
            return true;
        } else if (49 == index) {
            this.itemData = (ItemData) object;
            synchronized (this) {
                // executeBindings tests no bit 8, so the new value is seen only by
                // _internalCallbackOnClick when a click happens.
                this.dirtyFlags |= 8L;
            }
            notifyPropertyChanged(49);
            this.requestRebind();
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        int iconCode = 0;
        long mask;
        synchronized (this) {
            // Snapshot and clear under the lock so bits set by other threads during this pass are
            // kept for the next one.
            mask = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        TrackItemModel trackItemModel = this.trackItem;
        CharSequence itemTitle = null;
        // 0x11 is bits 1 and 16. Example: after invalidateAll with no other change the mask is 16,
        // so a set model's title and icon are read here.
        if ((0x11L & mask) != 0L && trackItemModel != null) {
            itemTitle = trackItemModel.title;
            iconCode = trackItemModel.icon;
        }
        // Also runs with a null model, applying icon code 0 and a null title.
        if ((0x11L & mask) != 0L) {
            TrackItemModel.applyIcon(this.icon, iconCode);
            TextView view = this.titleView;
            final CharSequence charSeq = view.getText();
            // Only replace the text when it actually differs
            if (itemTitle != charSeq && (itemTitle != null || charSeq.length() != 0)) {
                // Reached when the references differ, except a null title over text of length 0,
                // which is left alone.
                final boolean isNull1 = itemTitle == null;
                final boolean isNull2 = charSeq == null;
                boolean textChanged = false;
                if (isNull1 != isNull2) {
                    textChanged = true;
                } else if (itemTitle != null) {
                    // Example: "Song" against a different "Song" object matches every char and
                    // skips setText; "Song" against "Sing" differs at index 1 and sets it.
                    int len = itemTitle.length();
                    if (len == charSeq.length()) {
                        for (int i = 0; i < len; i++) {
                            if (itemTitle.charAt(i) != charSeq.charAt(i)) {
                                textChanged = true;
                                break;
                            }
                        }
                    } else {
                        textChanged = true;
                    }
                }
                if (textChanged)
                    view.setText(itemTitle);
            }
        }
        // After construction only invalidateAll sets bit 16, so listeners are attached on the
        // first pass and after each full invalidation.
        if ((mask & 0x10L) != 0L) {
            this.rootLayout.setOnClickListener(this.clickListener);
            this.rootLayout.setOnLongClickListener(this.longClickListener);
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 16L;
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
    public final boolean onFieldChange(int fieldId, int state) {
        // Slot 0 is the model registered in setVariable; slot 1 sets bit 2, and any other slot
        // returns false.
        switch (fieldId) {
            case 0:
                return onChangeTrackItem(state);
            case 1:
                return onChangeTitle(state);
            default:
                return false;
        }
    }

    private boolean onChangeTrackItem(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeTitle(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void _internalCallbackOnClick(View view) {
        // With no model or no click listener the click does nothing; the item data passed along
        // may be null.
        final TrackItemState trackItemState = this.trackItem;
        ItemData data = this.itemData;
        boolean itemNotNull = trackItemState != null;
        if (itemNotNull && trackItemState.itemClickListener != null)
            trackItemState.itemClickListener.onItemClick(view, data);
    }

    @Override
    public final boolean _internalCallbackOnLongClick() {
        final TrackItemState trackItemState = this.trackItem;
        boolean itemNotNull = trackItemState != null;
        // Returns false when the model or its long-click listener is null, otherwise whatever that
        // listener returns.
        return itemNotNull && trackItemState.itemLongClickListener != null && trackItemState.itemLongClickListener.onLongClick();
    }
}
