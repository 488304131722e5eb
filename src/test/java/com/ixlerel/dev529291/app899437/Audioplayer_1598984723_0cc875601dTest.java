/*
 * Runs the shared player-screen tests against this screen, its playlist_3 assets folder and the
 * three rows it opens with.
 */
package com.ixlerel.dev529291.app899437;

public class Audioplayer_1598984723_0cc875601dTest extends PlayerScreenTest<Audioplayer_1598984723_0cc875601d> {

    public Audioplayer_1598984723_0cc875601dTest() {
        super(Audioplayer_1598984723_0cc875601d.class, "Audioplayer_1598984723_0cc875601d/playlist_3", 3);
    }
}
