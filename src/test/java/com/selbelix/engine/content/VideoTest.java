package com.selbelix.engine.content;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.selbelix.engine.AppTest;
import com.selbelix.engine.CatalogScreens;
import com.selbelix.engine.controllers.MoviePlayerController;
import com.selbelix.engine.modules.root.SideMenuTabBarController;
import com.wix.touch.standalone.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;

public class VideoTest extends AppTest {

	@Test
	public void showVideoActionPlaysItsContentUrlInThePlayer() throws Exception {
		SideMenuTabBarController root = CatalogScreens.launch();
		CatalogScreens.tapMenu(root, "Highlights");
		StaticBlocksTest.button(CatalogScreens.top(root).view, "Watch the film").performClick();
		Intent film = shadowOf(root).getNextStartedActivity();

		// The started intent is only recorded, not run, so the player activity is built by hand
		// from that same intent.
		MoviePlayerController player = Robolectric.buildActivity(MoviePlayerController.class, film).setup().get();
		VideoView video = (VideoView) player.findViewById(R.id.videoView);
		assertEquals("http://127.0.0.1:8089/content/intro.mp4", shadowOf(video).getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
	}
}
