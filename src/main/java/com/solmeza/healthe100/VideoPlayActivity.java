/*
 * Streams an intro video from a fixed remote address into a VideoView with a MediaController and
 * start and stop buttons, and loops it from the start when it ends. onPause saves the playback
 * position and onResume seeks back to it and resumes, so leaving and returning continues where
 * playback stopped.
 */
package com.solmeza.healthe100;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

import com.branemex.health.e100.R;

public class VideoPlayActivity extends BaseActivity implements View.OnClickListener {

	Button btnStart,btnStop;
	private Uri uriString;
	VideoView vVideo;
	/**
	 * -1 means no saved position; onResume restores only values above 0.
	 */
	private int position=-1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.root_videoplay);
		setupRootLayout();
	}

	private void setupRootLayout(){
		setupActionBar();
		setupView();
	}
	
	@Override
	
	protected void onResume() {
		// A position of exactly 0, meaning paused at the very start, is not restored or restarted
		// here.
		if(position > 0){
            vVideo.seekTo(position);
            vVideo.start();
            position = -1;
		}
		super.onResume();
	}

	private void setupView(){
		
		btnStart=(Button) findViewById(R.id.btn_start);
		btnStop=(Button) findViewById(R.id.btn_stop);
		vVideo=(VideoView) findViewById(R.id.videoViewPlay);
		
		
		
		btnStart.setOnClickListener(this);
		btnStop.setOnClickListener(this);
		uriString=Uri.parse("http://media.example:29205/portalCMS/r/cms/www/downloads/intro.mp4");
		vVideo.setVideoURI(uriString);
		vVideo.setMediaController(new MediaController(this));
		vVideo.requestFocus();
		vVideo.start();
		
		// Loop the video from the start when it ends
		vVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				// Clearing the saved position keeps a later onResume from seeking back into the
				// finished run.
				position=-1;
			    vVideo.seekTo(0);
                vVideo.start();	
			}
		});
		
	}
	
	private void setupActionBar(){
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_start:
			
			vVideo.start();
			
			break;
            
		case R.id.btn_stop:
			vVideo.pause();
			break;	
		default:
			break;
		}
	}
	@Override
	protected void onPause() {
		vVideo.pause();
		// Read after pausing so the stored value is where playback actually stopped.
		position = vVideo.getCurrentPosition();
		super.onPause();
	}
}
