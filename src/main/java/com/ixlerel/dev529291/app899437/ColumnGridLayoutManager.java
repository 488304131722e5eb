/*
 * Grid layout manager that keeps the constructor's span count in portrait. In landscape it
 * switches to the count whose column width best matches a reference width from ThemeUtils. The
 * count is recomputed each time the manager is attached to a view. If the view has no width yet, a
 * one-shot global layout listener recomputes the count after layout.
 */
package com.ixlerel.dev529291.app899437;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * Held weakly and cleared on detach, so this manager does not keep a detached RecyclerView
     * reachable, and calculateSpanCount falls back to the default.
     */
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);
    /**
     * Mirrors the last value passed to setSpanCount.
     */
    protected int spanCount;
    /**
     * The span count given at construction, the base of every landscape calculation.
     */
    private final int defaultSpanCount;

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        defaultSpanCount = spanCount;
    }

    protected final int calculateSpanCount(final int defaultSpanCount) {
        RecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView == null) {
            return defaultSpanCount;
        }
        if (recyclerView.getWidth() == 0) {
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountUpdater(recyclerView));
            return defaultSpanCount;
        }
        int spanCount;
        Context context = recyclerView.getContext();

        boolean isLandScape = ThemeUtils.isLandscape(context);

        if (isLandScape) {
            int screenWidth = recyclerView.getWidth();
            final int referenceWidth = ThemeUtils.getReferenceWidth(context);
            // Example: with a default of 2 and a reference of 720, the target is 360. At a width
            // of 1280 the tries give 640, 426 and 320 (deltas 280, 66 and 40), then 256 (delta
            // 104) is worse, so 4 is returned.
            int columnWidth = referenceWidth / defaultSpanCount;

            // find the span count whose column width is closest to the reference column width,
            // stopping as soon as the difference grows again
            spanCount = defaultSpanCount; // default
            int minDelta = Integer.MAX_VALUE;
            // At most nine counts are tried, from the default up to the default plus 8; an equal
            // delta keeps the smaller count.
            for (int i = 0; i < 9; i++) {
                int currentColumnWidth = screenWidth / (defaultSpanCount + i);
                int delta = Math.abs(currentColumnWidth - columnWidth);
                if (delta < minDelta) {
                    minDelta = delta;
                    spanCount = defaultSpanCount + i;
                } else if (delta > minDelta) {
                    return spanCount;
                }
            }
        } else {
            recyclerView.getWidth();
            spanCount = defaultSpanCount;
        }
        return spanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);
        recyclerViewRef = new WeakReference<>(recyclerView);
        setSpanCount(calculateSpanCount(defaultSpanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView recyclerView, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(recyclerView, recycler);
        recyclerViewRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }

    protected final class SpanCountUpdater implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView mView;

        public SpanCountUpdater(RecyclerView view) {
            mView = view;
        }

        /**
         * Removes itself first so it fires only once, using the older removal method below API 16.
         * If the width is still 0, calculateSpanCount registers a new updater.
         */
        @Override public final void onGlobalLayout() {
            RecyclerView view = mView;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            GridLayoutManager layoutManager = (GridLayoutManager) mView.getLayoutManager();
            // Applies the count to whatever layout manager the view holds at layout time, cast to
            // GridLayoutManager.
            layoutManager.setSpanCount(calculateSpanCount(defaultSpanCount));
        }
    }
}
