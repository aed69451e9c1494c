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
import com.google.android.exoplayer2.k.u;

import im.ene.toro.exoplayer2.ExoPlayerView;
import im.ene.toro.exoplayer2.d;

/**
 * Holder for a video card. card must be set before loadMedia(), C() or a tap on the item.
 */
public class SocialVideoViewHolder extends d {

    private Context context;
    private View view;
    private ImageButton playButton;
    public SocialCard card;
    private com.google.android.exoplayer2.g.g mediaSource;



    public SocialVideoViewHolder(View itemView) {
        super(itemView);

        view = itemView;
        context = view.getContext();

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                context.startActivity(SocialDetalheVideo.createIntent(context, card.getVideo(), Long.valueOf(o.getCurrentPosition())));
            }
        });

        playButton = (ImageButton) view.findViewById(R.id.btn_play);
    }

    @Override
    protected ExoPlayerView a(View root) {
        return (ExoPlayerView) root.findViewById(R.id.video);
    }

    @Override
    protected com.google.android.exoplayer2.g.g y() {
        // Stays null until loadMedia() has run.
        return mediaSource;
    }

    @Override
    protected void b(RecyclerView.a_2 a, Object payload) {

    }

    public void loadMedia() {
        mediaSource = im.ene.toro.exoplayer2.b_2.a(
                a.getContext(),
                Uri.parse(card.getVideo().getUrl()),
                new com.google.android.exoplayer2.j.m(a.getContext(), u.a(a.getContext(), context.getString(R.string.app_name))),
                a.getHandler(), null);
    }

    @Override
    public String C() {

        // Null when the video has no URL. Otherwise it is the URL, then "@", then e().
        return card.getVideo().getUrl() != null ? card.getVideo().getUrl() + "@" + e() : null;
    }

    /**
     * Wi-Fi starts playback at once. Mobile data shows the play button and waits for a tap. With
     * no active network, or any other network type, nothing starts and the button keeps its
     * previous visibility.
     */
    @Override
    public void b(final boolean playWhenReady) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        if (activeNetwork != null) {

            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {

                //wifi
                playButton.setVisibility(View.GONE);
                super.b(playWhenReady);

            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {

                //mobile
                playButton.setVisibility(View.VISIBLE);

                // The playWhenReady value from this call is captured and used when the button is
                // tapped.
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

    public void startPlayback(boolean playWhenReady){

        super.b(playWhenReady);

    }

    @Override
    public void D() {
        a(0.0F);
        super.D();
    }
}
