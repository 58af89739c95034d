/*
 * Playback states; the status broadcasts carry their names as strings.
 */
package com.mivorio.dev230101.app306838;

/**
 * The audio service's playback.
 */
public final class AudioPlayback {

    private AudioPlayback() {
    }

    public enum State {
        Playing,
        Paused,
        Stopped
    }
}
