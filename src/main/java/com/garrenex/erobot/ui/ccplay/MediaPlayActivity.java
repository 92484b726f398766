/*
 * Plays one video in a VideoView under a title bar whose left button closes the screen.
 * actionStart packs the url and title into the Intent, and init reads them back, attaches a
 * MediaController and starts playback. onPause stores the current position and pauses; onResume
 * seeks back to it and plays again, so position is the only state carried across a pause.
 */
package com.garrenex.erobot.ui.ccplay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.ui.BasicActivity;
import com.garrenex.erobot.framework.ui.base.annotations.ViewInject;

/**
 * Plays a video from a URL with playback controls.
 */
public class MediaPlayActivity extends BasicActivity {

	@ViewInject(R.id.title_left_btn)
	private Button leftBtn;
	@ViewInject(R.id.title_right_btn)
	private Button rightBtn;
	@ViewInject(R.id.title_txt)
	private TextView titleText;
	@ViewInject(R.id.video_view)
	private VideoView videoView;
	/**
	 * Playback position saved in onPause, so the video goes on where it stopped.
	 */
	private int position;

	/**
	 * title may be null (answer-analysis videos); the title bar then stays empty.
	 */
	public static void actionStart(Context context, String url, String title) {
		Intent intent = new Intent(context, MediaPlayActivity.class);
		// The keys "url" and "title" must match the getStringExtra calls in init.
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_play);
	}

	@Override
	protected void init() {
		super.init();
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(R.drawable.back_bg);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundPoolPlay(3);
				finish();
			}
		});
		titleText.setText(getIntent().getStringExtra("title"));
		rightBtn.setVisibility(View.GONE);

		// The controller supplies the on-screen play, pause and seek bar.
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
		videoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		position = videoView.getCurrentPosition();
		videoView.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// position stays 0 until the first pause, so the first resume does not restart what init
		// already started.
		if (position > 0) {
			videoView.seekTo(position);
			videoView.start();
		}
	}
}
