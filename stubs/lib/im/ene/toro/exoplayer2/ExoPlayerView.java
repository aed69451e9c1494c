/*
 * Stand-in for Toro's (toro-ext-exoplayer2) ExoPlayerView: the view that holds a video player.
 * No video is decoded or drawn. The view keeps the media, the resume position, the volume and
 * the player's state, and reports every state change to its PlayerCallback: setMedia creates a
 * player that is ready at once (STATE_READY, playing when autoPlay); releasePlayer keeps the
 * position and drops the player.
 */
package im.ene.toro.exoplayer2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;

public class ExoPlayerView extends FrameLayout {

    private SimpleExoPlayer player;
    private MediaSource mediaSource;
    private PlayerCallback playerCallback;
    private long resumePosition;
    private float volume = 1f;

    public ExoPlayerView(Context context) {
        super(context);
    }

    public ExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Where the next player starts, in milliseconds. */
    public void setResumePosition(long resumePosition) {
        this.resumePosition = resumePosition;
    }

    public void setPlayerCallback(PlayerCallback playerCallback) {
        this.playerCallback = playerCallback;
    }

    /** Prepares a new player for the media; it plays at once when shouldAutoPlay. */
    public void setMedia(Media media, boolean shouldAutoPlay) throws ParserException {
        if (media == null || media.getMediaUri() == null) {
            throw new ParserException("The media has no address");
        }
        setMediaSource(ExoPlayerHelper.buildMediaSource(getContext(), media.getMediaUri(),
                null, null, null), shouldAutoPlay);
    }

    /** Prepares a new player for the source; it plays at once when shouldAutoPlay. */
    public void setMediaSource(MediaSource source, boolean shouldAutoPlay) throws ParserException {
        if (source == null) {
            throw new ParserException("No media source");
        }
        if (player != null) {
            releasePlayer();
        }
        mediaSource = source;
        player = new SimpleExoPlayer();
        player.setVolume(volume);
        player.seekTo(resumePosition);
        player.prepare(source);
        player.setPlayWhenReady(shouldAutoPlay);
        reportState();
    }

    /** The player, or null when none is prepared. */
    public SimpleExoPlayer getPlayer() {
        return player;
    }

    /** Playing: a prepared player that plays when ready. */
    public boolean isPlaying() {
        return player != null && player.getPlayWhenReady()
                && player.getPlaybackState() == SimpleExoPlayer.STATE_READY;
    }

    /** The player's position, or the resume position when there is no player, in milliseconds. */
    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : resumePosition;
    }

    public void start() {
        if (player != null && !player.getPlayWhenReady()) {
            player.setPlayWhenReady(true);
            reportState();
        }
    }

    public void pause() {
        if (player != null && player.getPlayWhenReady()) {
            player.setPlayWhenReady(false);
            reportState();
        }
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (player != null) {
            player.setVolume(volume);
        }
    }

    /** Drops the player; its position is kept as the resume position. */
    public void releasePlayer() {
        if (player != null) {
            resumePosition = player.getCurrentPosition();
            player.release();
            player = null;
        }
    }

    private void reportState() {
        if (playerCallback != null && player != null) {
            playerCallback.onPlayerStateChanged(player.getPlayWhenReady(), player.getPlaybackState());
        }
    }
}
