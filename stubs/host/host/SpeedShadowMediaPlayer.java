// The device's playback speed, which Robolectric's media player lacks (its getPlaybackParams gives
// null): it keeps the PlaybackParams the app sets and hands them back. Named in
// src/test/resources/robolectric.properties.
package host;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

@Implements(MediaPlayer.class)
public class SpeedShadowMediaPlayer extends ShadowMediaPlayer {

    private PlaybackParams playbackParams = new PlaybackParams().setSpeed(1f);

    @Implementation
    protected PlaybackParams getPlaybackParams() {
        return playbackParams;
    }

    @Implementation
    protected void setPlaybackParams(PlaybackParams params) {
        playbackParams = params;
    }
}
