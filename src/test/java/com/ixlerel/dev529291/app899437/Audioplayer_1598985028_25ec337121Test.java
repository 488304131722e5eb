/*
 * Runs the shared player-screen tests against this screen, its playlist_4 assets folder and the
 * three rows it opens with.
 */
package com.ixlerel.dev529291.app899437;

public class Audioplayer_1598985028_25ec337121Test extends PlayerScreenTest<Audioplayer_1598985028_25ec337121> {

    public Audioplayer_1598985028_25ec337121Test() {
        super(Audioplayer_1598985028_25ec337121.class, "Audioplayer_1598985028_25ec337121/playlist_4", 3);
    }
}
