/*
 * Stand-in for Toro's (toro-ext-exoplayer2) ExoPlayerHelper: builds the MediaSource for a video
 * address. The source only keeps the address; nothing is fetched or decoded.
 */
package im.ene.toro.exoplayer2;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class ExoPlayerHelper {

    private ExoPlayerHelper() {
    }

    /** A MediaSource for uri; overrideExtension may name the container when the uri does not. */
    public static MediaSource buildMediaSource(Context context, Uri uri,
            DataSource.Factory mediaDataSourceFactory, Handler mainHandler, String overrideExtension) {
        if (uri == null) {
            throw new IllegalArgumentException("uri is null");
        }
        return new UriMediaSource(uri);
    }

    private static final class UriMediaSource implements MediaSource {
        private final Uri uri;

        UriMediaSource(Uri uri) {
            this.uri = uri;
        }

        @Override
        public String toString() {
            return "MediaSource(" + uri + ")";
        }
    }
}
