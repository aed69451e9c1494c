/*
 * Plays a card's video inline in a list row through the Toro ExoPlayer holder. loadMedia builds
 * the media source from the video URL, and getMediaSource returns it to the base class.
 * preparePlayer prepares at once on Wi-Fi, shows a play button on mobile data and otherwise does
 * nothing. Playback always starts muted, and tapping the row opens the video detail at the current
 * position.
 */
package com.br.daldatia.viewholders;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import com.br.daldatia.R;
import com.br.daldatia.activities.SocialDetalheVideo;
import com.br.daldatia.objects.SocialCard;
import com.google.android.exoplayer2.util.Util;

import im.ene.toro.exoplayer2.ExoPlayerView;
import im.ene.toro.exoplayer2.ExoPlayerViewHolder;

/**
 * Holder for a video card. card must be set before loadMedia(), getMediaId() or a tap on the item.
 */
public class SocialVideoViewHolder extends ExoPlayerViewHolder {

    private Context context;
    private View view;
    private ImageButton playButton;
    public SocialCard card;
    private com.google.android.exoplayer2.source.MediaSource mediaSource;



    public SocialVideoViewHolder(View itemView) {
        super(itemView);

        view = itemView;
        context = view.getContext();

        // Passes the player's current position so the detail screen can continue where the row
        // stopped.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                context.startActivity(SocialDetalheVideo.createIntent(context, card.getVideo(), playerView.getCurrentPosition()));
            }
        });

        playButton = (ImageButton) view.findViewById(R.id.btn_play);
    }

    @Override
    protected ExoPlayerView findVideoView(View root) {
        // The layout must hold an ExoPlayerView with id video.
        return (ExoPlayerView) root.findViewById(R.id.video);
    }

    @Override
    protected com.google.android.exoplayer2.source.MediaSource getMediaSource() {
        // Null until loadMedia() has run.
        return mediaSource;
    }

    @Override
    protected void onBind(RecyclerView.Adapter a, Object payload) {

    }

    public void loadMedia() {
        // Uses a default data source whose user agent includes the app name, and the item view's
        // handler for events.
        mediaSource = im.ene.toro.exoplayer2.ExoPlayerHelper.buildMediaSource(
                itemView.getContext(),
                Uri.parse(card.getVideo().getUrl()),
                new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(itemView.getContext(), Util.getUserAgent(itemView.getContext(), context.getString(R.string.app_name))),
                itemView.getHandler(), null);
    }

    @Override
    public String getMediaId() {

        // Null when the video has no URL. Otherwise it is the URL, then "@", then the adapter position.
        return card.getVideo().getUrl() != null ? card.getVideo().getUrl() + "@" + getAdapterPosition() : null;
    }

    @Override
    public void preparePlayer(final boolean playWhenReady) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        // With no active network, or one that is neither Wi-Fi nor mobile, nothing is prepared and
        // the play button keeps its previous visibility.
        if (activeNetwork != null) {

            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {

                //wifi
                playButton.setVisibility(View.GONE);
                super.preparePlayer(playWhenReady);

            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {

                //mobile
                playButton.setVisibility(View.VISIBLE);

                // On mobile data the player is prepared only after the user taps play, using this
                // call's playWhenReady.
                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        startPlayback(playWhenReady);
                        playButton.setVisibility(View.GONE);
                    }
                });
            }
        }

    }

    /**
     * Prepares the player directly, without the network check.
     */
    public void startPlayback(boolean playWhenReady){

        super.preparePlayer(playWhenReady);

    }

    @Override
    public void start() {
        // Volume is set to zero on every start, so inline playback is always muted.
        setVolume(0.0F);
        super.start();
    }
}
