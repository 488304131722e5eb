/*
 * Checks in Robolectric that the binding classes map a layout's views, redraw from their model,
 * and bind layouts inflated from view stubs. Each layout is inflated detached in a freshly set-up
 * Activity, and each binding is built on it with no DataBindingComponent. A binding requests a
 * rebind by posting to the main looper, so each test idles that looper before it reads any view
 * text. The second test inflates stubs after the binding exists, so ViewStubProxy's inflate
 * listener does the binding rather than the test.
 */
package com.ixlerel.dev529291.app899437.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.ixlerel.dev529291.app899437.ItemData;
import com.ixlerel.dev529291.app899437.R;
import com.ixlerel.dev529291.app899437.TrackItemModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindingsTest {

    /**
     * Sets up a new Activity on every call, so each layout gets a working context; with a null
     * parent the view stays detached and its root's layout_ attributes are not applied.
     */
    private static View inflate(int layout) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return LayoutInflater.from(activity).inflate(layout, null);
    }

    /**
     * ViewDataBinding.requestRebind posts its pass through a Handler, so running the queued tasks
     * here is what lets the asserts below see the bound values.
     */
    private static void idleMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void trackItemShowsTheModelAndHandsOnClicks() {
        View root = inflate(R.layout.track_item);
        TrackItemBinding binding = new TrackItemBinding(null, root);
        TrackItemModel model = new TrackItemModel();
        model.title = "First tone";
        model.icon = android.R.drawable.ic_media_play;
        ItemData data = new ItemData();
        final List<Object> clicks = new ArrayList<>();
        model.itemClickListener = (view, itemData) -> clicks.add(itemData);
        model.itemLongClickListener = () -> clicks.add("long");

        // The asserts come only after idling, because any rebind that these calls request runs as
        // a posted task and not inside setVariable.
        binding.setVariable(9, model);
        binding.setVariable(49, data);
        idleMainLooper();
        assertEquals("First tone", binding.titleView.getText().toString());
        // Drawables cannot be compared by content, so the icon is matched by the resource id that
        // Robolectric records for the drawable it created.
        assertEquals(android.R.drawable.ic_media_play,
                shadowOf(binding.icon.getDrawable()).getCreatedFromResId());

        model.title = "Second tone";
        model.notifyPropertyChanged(0);
        idleMainLooper();
        assertEquals("Second tone", binding.titleView.getText().toString());

        // These return true only when the root has listeners set, so they also show that binding
        // the model attached both of them.
        assertTrue(root.performClick());
        assertTrue(root.performLongClick());
        // The click adds the item data and the long click adds "long", so a size of 2 with the
        // data first shows the click listener was given the bound ItemData and not the model.
        assertEquals(2, clicks.size());
        assertSame(data, clicks.get(0));
    }

    @Test
    public void playerScreenMapsItsViewsAndBindsAnInflatedStub() {
        View root = inflate(R.layout.player_screen);
        PlayerScreenBinding binding = new PlayerScreenBinding(null, root);
        // The drawer layout must be the inflated root itself, and the coordinator layout must be
        // its direct child.
        assertSame(root, binding.drawerLayout);
        assertSame(root, binding.coordinatorLayout.getParent());
        assertSame(root.findViewById(R.id.background_image), binding.backgroundImage);
        assertSame(root.findViewById(R.id.bannerScrimStart), binding.bannerScrimStart);
        assertSame(root.findViewById(R.id.bannerScrim), binding.bannerScrim);
        assertSame(root.findViewById(R.id.bannerDivider), binding.bannerDivider);
        assertSame(root.findViewById(R.id.bannerAdStaticContainer), binding.bannerAdStaticContainer);
        assertSame(root.findViewById(R.id.contentAdLayout), binding.contentAdLayout);
        // Only the root mapping of the other two layouts is checked here.
        View other = inflate(R.layout.player_screen_alt);
        assertSame(other, new PlayerScreenAltBinding(null, other).drawerLayout);
        other = inflate(R.layout.player_screen_drawer);
        assertSame(other, new PlayerScreenDrawerBinding(null, other).drawerLayout);

        ((ViewStub) root.findViewById(R.id.app_bar)).inflate();
        // Null here requires the app bar layout's root to have no "layout/" tag, since
        // ViewStubProxy gives no binding for such a layout.
        assertNull(binding.appBarStub.getBinding());
        ViewStub controls = root.findViewById(R.id.music_controls);
        // Pointing the stub at track_item makes ViewStubProxy build a TrackItemBinding from the
        // root's tag, which is why the cast below holds.
        controls.setLayoutResource(R.layout.track_item);
        View inflated = controls.inflate();
        TrackItemBinding controlsBinding = (TrackItemBinding) binding.musicControlsStub.getBinding();
        assertSame(inflated, controlsBinding.rootLayout);
        // No pending work shows that the new binding was already run during inflation, and the
        // click listener check shows that this run set its listeners.
        assertFalse(controlsBinding.hasPendingBindings());
        assertTrue(inflated.hasOnClickListeners());
    }
}
