/*
 * Runs the shared player-screen tests against this screen, its playlist_2 assets folder and the
 * three rows it opens with.
 */
package com.ixlerel.dev529291.app899437;

public class Audioplayer_1598984439_f6e6c7739cTest extends PlayerScreenTest<Audioplayer_1598984439_f6e6c7739c> {

    public Audioplayer_1598984439_f6e6c7739cTest() {
        super(Audioplayer_1598984439_f6e6c7739c.class, "Audioplayer_1598984439_f6e6c7739c/playlist_2", 3);
    }
}
