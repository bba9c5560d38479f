/*
 * Immutable pair of a playback speed and an action string, both fixed at construction.
 */
package com.sellerex.lectures_bayanat.eventaction;

public class MediaAction {
    public final String action;
    public final float playbackSpeed;
    public MediaAction(float playbackSpeed, String action) {
        this.playbackSpeed = playbackSpeed;
        this.action = action;
    }
}
