/*
 * Tests three view helpers under Robolectric. ColumnGridLayoutManager recomputes its span count
 * from the RecyclerView's width, which is checked in landscape and portrait after the list is
 * detached and attached again. AspectRatioImageView sizes itself from its drawable's ratio, capped
 * by a fraction of an ancestor found by id. ElementPool empties arrays when they are released and
 * hands them out again.
 */
package com.ixlerel.dev529291.app899437;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ViewComponentsTest {

    /** Span count that a 3-column grid ends with on an 1800 px wide RecyclerView, attached a second time. */
    private static int spanCountOn1800PixelView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recyclerView = new RecyclerView(activity);
        ColumnGridLayoutManager layoutManager = new ColumnGridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(layoutManager);
        // The layout params fix the list at 1800 px wide; idling the looper runs the layout pass
        // that sets that width.
        activity.setContentView(recyclerView, new FrameLayout.LayoutParams(1800, 100));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1800, recyclerView.getWidth());
        // as when the list is scrolled away in a pager and back
        activity.setContentView(new FrameLayout(activity));
        activity.setContentView(recyclerView, new FrameLayout.LayoutParams(1800, 100));
        shadowOf(Looper.getMainLooper()).idle();
        // Read after the second attach, so the value reflects a layout that follows a re-attach.
        return layoutManager.getSpanCount();
    }

    @Test
    @Config(qualifiers = "land")
    public void gridFitsColumnsToTheReferenceWidthInLandscape() {
        // Five columns on 1800 px gives 360 px per column, where the manager started from 3.
        assertEquals(5, spanCountOn1800PixelView());
    }

    @Test
    @Config(qualifiers = "port")
    public void gridKeepsItsSpanCountInPortrait() {
        // In portrait the span count passed to the constructor is kept.
        assertEquals(3, spanCountOn1800PixelView());
    }

    @Test
    public void aspectRatioImageViewMeasuresToItsRatioWithinItsAnchor() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AspectRatioImageView view = new AspectRatioImageView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.adjust, "width")
                .addAttribute(R.attr.ratioAnchor, "@android:id/content")
                .addAttribute(R.attr.widthRatio, "0.5")
                .build());
        // With a 200 by 100 drawable, the height is half the width the view takes.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setSize(200, 100);
        view.setImageDrawable(drawable);
        FrameLayout anchor = new FrameLayout(activity);
        anchor.setId(android.R.id.content);
        // Only the anchor's layout params change between the first two measures, so the view reads
        // the anchor's size from them.
        anchor.setLayoutParams(new ViewGroup.LayoutParams(400, 400));
        anchor.addView(view);

        int width = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST);
        view.measure(width, height);
        // 100 is the height for a width of 200, which is half the 400 px anchor and less than the
        // 300 offered.
        assertEquals(100, view.getMeasuredHeight());

        anchor.setLayoutParams(new ViewGroup.LayoutParams(1000, 1000));
        view.measure(width, height);
        // Half the 1000 px anchor is 500, which exceeds 300, so the full 300 applies and the
        // height is 150.
        assertEquals(150, view.getMeasuredHeight());

        // no ancestor up to the window's root carries the anchor id
        anchor.setId(View.NO_ID);
        // Attaching to the window gives the view a root at which its search for the anchor stops;
        // with no match it falls back to the offered 300, giving 150.
        activity.getWindowManager().addView(anchor, new WindowManager.LayoutParams());
        view.measure(width, height);
        assertEquals(150, view.getMeasuredHeight());
    }

    @Test
    public void poolRecyclesAnArrayToSizeZeroAndReusesIt() {
        ElementPool pool = new ElementPool();
        // acquire returns an ElementArray, which the cast relies on.
        ElementArray array = (ElementArray) pool.acquire();
        array.elements = new Element[] {new Element(), new Element()};
        array.size = 2;

        // Release sets size to 0 and nulls each slot, but keeps the elements array and its length.
        pool.release(array);
        assertEquals(0, array.size);
        assertNull(array.elements[0]);
        assertNull(array.elements[1]);
        // The released array is handed out again; the next acquire finds the pool empty and
        // returns a new one.
        assertSame(array, pool.acquire());
        assertNotSame(array, pool.acquire());
    }
}
