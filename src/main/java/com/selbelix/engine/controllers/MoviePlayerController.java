/*
 * Full-screen video player started through launch, which passes the content URL and a loop flag as
 * intent extras. onCreate reads them back and attaches a MediaController anchored to the video
 * view. It then hands preparation handling to a MoviePreparedListener and starts playback. Last,
 * it puts a black overlay indicator over the root layout.
 */
package com.selbelix.engine.controllers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.selbelix.engine.BaseActivity;
import com.selbelix.engine.helpers.OverlayActivityIndicator;
import com.wix.touch.standalone.app.R;

public class MoviePlayerController extends BaseActivity {

    protected String contentUrl;
    protected boolean videoLoop;

    // launcher
    public static void launch(String url, boolean repeat, Context ctx) {

        // The extra keys "ContentUrl" and "VideoLoop" must match the ones onCreate reads.
        Intent intent = new Intent(ctx, MoviePlayerController.class);
        intent.putExtra("ContentUrl", url);
        intent.putExtra("VideoLoop", repeat);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepareWindow();
        setContentView(R.layout.movieplayercontroller);

        FrameLayout rootView = (FrameLayout) findViewById(R.id.rootViewgroup);
        VideoView videoView = (VideoView) findViewById(R.id.videoView);

        contentUrl = getIntent().getStringExtra("ContentUrl");
        // videoLoop is false when the intent lacks the extra.
        videoLoop = getIntent().getBooleanExtra("VideoLoop", false);

        MediaController mediaController = new android.widget.MediaController(this);
        mediaController.setAnchorView(videoView);

        // The listener is given the same controller and root layout that the indicator below is
        // placed on.
        videoView.setOnPreparedListener(new MoviePreparedListener(this, mediaController, rootView));

        Uri video = Uri.parse(contentUrl);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(video);
        videoView.requestFocus();
        videoView.start();

        // start the indicator
        OverlayActivityIndicator.showIndicator(rootView, OverlayActivityIndicator.IndicatorStyle.BlackOverlay, null);
    }
}
