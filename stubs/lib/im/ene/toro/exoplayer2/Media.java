/*
 * Stand-in for Toro's (toro-ext-exoplayer2) Media: the address of one video.
 */
package im.ene.toro.exoplayer2;

import android.net.Uri;

public class Media {

    private final Uri mediaUri;

    public Media(Uri mediaUri) {
        this.mediaUri = mediaUri;
    }

    public Uri getMediaUri() {
        return mediaUri;
    }
}
