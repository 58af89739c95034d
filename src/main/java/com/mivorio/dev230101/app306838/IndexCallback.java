/*
 * Callback through which the photo index reports a tapped position.
 */
package com.mivorio.dev230101.app306838;

/**
 * Told which entry of the photo index was tapped.
 */
public interface IndexCallback {
    void onIndexChanged(int index);
}
