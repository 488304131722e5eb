/*
 * An abstract base for the app's screens that fixes the order of setup. onCreate installs the
 * subclass's layout before it looks up the toolbar. onPostCreate, which runs after the subclass's
 * own onCreate, passes the theme colour to onToolbarSwatchReady. Up navigation goes through
 * getSupportParentActivityIntent, and ParentChecker asks the same question from outside the
 * screen. Subclasses answer the abstract questions, and the base calls them at fixed points.
 */
package com.ixlerel.dev529291.app899437;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;

/**
 * Base of the app's screens. It sets the screen's content view and toolbar, offers Up only when a
 * parent screen can be reached, and tells the screen its toolbar colours once the screen is built.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    /** Class names of the screens that Up may lead to, the first one present wins. */
    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    /** The toolbar colour and the colour for icons on it; -1 means none is given. */
    protected abstract void onToolbarSwatchReady(int color, int iconColor);

    /** Sets the screen's layout; called from onCreate before anything looks up its views. */
    protected abstract void setContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the toolbar lookup below, because findViewById finds nothing until a
        // layout is set.
        setContentView();
        if (isToolbarEnabled()) {
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            // getSupportActionBar is non-null here because setSupportActionBar has just installed
            // the toolbar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    /**
     * The screen's onCreate has run, so its views exist: the toolbar shows the theme's primary
     * colour, and the icon colour is left to the screen. Ads load once the screen is laid out.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onToolbarSwatchReady(ThemeUtils.getAttrColor(this, R.attr.colorPrimary), -1);
        // Posting to the decor view's message queue runs onDelayedAdLoad on the main thread after
        // the current creation steps have returned, not inside them.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                onDelayedAdLoad();
            }
        });
    }

    protected void setToolbarTitle(int titleRes) {
        setTitle(titleRes);
    }

    /** Shows the menu the screen has filled; the base adds no items of its own. */
    protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean addOwnItems) {
        return super.onCreateOptionsMenu(menu);
    }

    /** Called when the screen may load its ads. */
    public void onDelayedAdLoad() {
    }

    /** Up leads to the first parent screen that this app has, if any. */
    @Override
    public Intent getSupportParentActivityIntent() {
        // Names are tried in array order, and resolveActivity returns null for a class this
        // package does not declare, so an absent parent is skipped. An empty array, or one where
        // nothing resolves, gives null.
        for (String name : getParentClassNamesArray()) {
            Intent intent = new Intent().setClassName(this, name);
            if (getPackageManager().resolveActivity(intent, 0) != null)
                return intent;
        }
        return null;
    }

    public static class ParentChecker {

        /** The style is the look of the Up arrow, which does not change whether a parent exists. */
        public boolean isReachable(Context context, String style) {
            // The cast requires the context to be an AndromoActivity; any other context throws
            // ClassCastException.
            return ((AndromoActivity) context).getSupportParentActivityIntent() != null;
        }
    }
}
