package com.br.daldatia.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.br.daldatia.R;
import com.br.daldatia.data.VideoRepository;
import com.br.daldatia.objects.Video;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.util.Util;

import im.ene.toro.exoplayer2.ExoPlayerView;
import im.ene.toro.exoplayer2.Media;
import im.ene.toro.exoplayer2.PlayerCallback;

public class SocialDetalheVideo extends AppCompatActivity {

	private Context activityContext;
	private ExoPlayerView playerView;
	private Media mediaSource;
	private Video video;
	private long resumePosition;
	private long playStartTime, playEndTime, watchedTime;

	/**
	 * Only a non-null video gets extras; the position is stored only alongside it. An intent built
	 * with a null video makes onCreate finish at once.
	 */
	public static Intent createIntent(Context context, Video video, Long position) {
		Intent i = new Intent(context, SocialDetalheVideo.class);
		Bundle b = new Bundle();
		if (video != null) {
			b.putParcelable("extra_init_video", video);
			if (position != null)
				b.putLong("extra_init_position", position);
		}
		i.putExtras(b);
		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social_detalhe_video);
		activityContext = this;

		// Recebendo o video e posicao a ser retomada da reproducao
		Bundle b = getIntent().getExtras();
		if (b != null) {
			video = b.getParcelable("extra_init_video");
			// A missing position defaults to 0, so playback starts from the beginning.
			resumePosition = b.getLong("extra_init_position", 0);
		}

		// With no video, finish() still runs, but playerView is still null there, so no result is
		// set and nothing is marked as watched.
		if (video == null) {
			finish();
			return;
		}

		// Configurando o video
		playerView = (ExoPlayerView) findViewById(R.id.video);
		mediaSource = new Media(Uri.parse(video.getUrl()));
		playerView.setResumePosition(resumePosition);

		// Both timestamps are reset here; playStartTime is set only when the callback reports
		// STATE_READY while isPlaying() is true, and cleared when a pause adds its segment to watchedTime.
		playEndTime = playStartTime = 0;
		playerView.setPlayerCallback(new PlayerCallback() {

			@Override
			public boolean onPlayerError(Exception e) {
				com.crash.reporting.CrashReporter.logException(e);
				return false;
			}

			@Override
			public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
				switch (playbackState) {
				case ExoPlayer.STATE_READY:
					if (playerView.isPlaying()) {
						playStartTime = System.currentTimeMillis();
					} else if (playStartTime > 0) {
						playEndTime = System.currentTimeMillis();
						watchedTime += playEndTime - playStartTime;
						playStartTime = 0;
					}
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Above SDK 23 the player is set up in onStart and released in onStop. At 23 and below
		// this happens in onResume and onPause instead. Both halves of each pair must move
		// together.
		if (Util.SDK_INT > 23) {
			try {
				playerView.setMedia(mediaSource, true);
			} catch (ParserException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This also rebuilds the player when getPlayer() is null on newer SDKs.
		if ((Util.SDK_INT <= 23 || playerView.getPlayer() == null)) {
			try {
				playerView.setMedia(mediaSource, true);
			} catch (ParserException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Util.SDK_INT <= 23) {
			// The position is written back under the same key that onCreate reads, in this
			// activity's own intent.
			getIntent().putExtra("extra_init_position", playerView.getCurrentPosition());
			playerView.releasePlayer();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (Util.SDK_INT > 23) {
			getIntent().putExtra("extra_init_position", playerView.getCurrentPosition());
			playerView.releasePlayer();
		}
	}

	@Override
	public void finish() {
		if (playerView != null && playerView.getPlayer() != null) {
			// Retorna o instante atual de reproducao do video para a Activity pai
			long position = playerView.getCurrentPosition();

			Intent i = new Intent();
			i.putExtra("extra_init_position", position);
			setResult(RESULT_OK, i);

			// Marca o video como assistido se o tempo visto passou de 1/5 da duracao
			// The segment still playing, if any, joins the earlier ones; paused time is not counted.
			if (playStartTime > 0) {
				playEndTime = System.currentTimeMillis();
				watchedTime += playEndTime - playStartTime;
			}
			// The threshold is one fifth of getDuration(): if getDuration() returns 60000, more than 12000 ms of
			// watched time is needed.
			// A video that never played (watchedTime 0) or of unknown duration (C.TIME_UNSET) does not count.
			if (watchedTime > 0 && playerView.getPlayer().getDuration() > 0 && watchedTime > playerView.getPlayer().getDuration()/5) {
				video.setAssistido(true);
				VideoRepository videoRepository = new VideoRepository(activityContext);
				videoRepository.updateVideo(video);
			}
		}
		// setResult runs before this call, so the parent receives the position.
		super.finish();
	}
}
