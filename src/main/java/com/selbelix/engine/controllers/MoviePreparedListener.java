/*
 * Once the MediaPlayer has prepared, shows the playback controls for 5000 ms and turns on looping
 * when the controller's videoLoop flag is set. It then removes the loading indicator from the
 * layout.
 */
package com.selbelix.engine.controllers;

import android.media.MediaPlayer;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.selbelix.engine.helpers.OverlayActivityIndicator;

class MoviePreparedListener implements MediaPlayer.OnPreparedListener
{
	final MoviePlayerController controller;
	final MediaController mediaController;
	final FrameLayout layout;
	
	MoviePreparedListener(MoviePlayerController controller, MediaController mediaController, FrameLayout layout)
	{
		this.controller = controller;
		this.mediaController = mediaController;
		this.layout = layout;
	}
	
	@Override
	public void onPrepared(MediaPlayer mp)
	{
		mediaController.show(5000);
		
		// Looping is only switched on here, never off.
		if(controller.videoLoop)
			mp.setLooping(true);
		
		OverlayActivityIndicator.hideIndicator(layout);
	}
}
