/*
 * Plays one video full screen from the URI string in the launching intent's "url" extra. Playback
 * starts in onCreate, and the standard MediaController provides play, pause and seek controls.
 */
package com.jp.n7.activity_fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.jp.n7.R;

/**
 * Full-screen player for the video link in extra "url".
 */
public class VideoSurface extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_surface);
        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
        videoView.requestFocus();
        videoView.start();
    }
}
