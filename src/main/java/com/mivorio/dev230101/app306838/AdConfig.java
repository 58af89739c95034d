/*
 * Names the content-ad placements; AdManager passes each constant's name to the network.
 */
package com.mivorio.dev230101.app306838;

/**
 * Where the app shows ads.
 */
public final class AdConfig {

    private AdConfig() {
    }

    public enum Placement {
        CONTENT
    }
}
