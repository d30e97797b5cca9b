package com.selbelix.engine.controllers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.selbelix.engine.config2.ConfigurationManager;
import com.selbelix.engine.general.AppDelegate;
import com.selbelix.engine.helpers.AppDialogs;
import com.selbelix.engine.modules.ModuleManager;
import com.wix.touch.standalone.app.R;

/**
 * The launcher: shows the splash image, loads the store configuration the app has (the bundled
 * one on first start), opens the root module on it and starts the update check. Opened from a
 * push notification, it hands the message on to the root.
 */
public class SplashScreenController extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppDelegate.getInstance().setCurrentActivity(this);
		ImageView splash = new ImageView(this);
		splash.setScaleType(ImageView.ScaleType.CENTER_CROP);
		splash.setImageResource(R.drawable.splash);
		setContentView(splash);
		new Handler().post(new SplashRunnable(this));
	}

	void proceed() {
		ConfigurationManager configuration = ConfigurationManager.getInstance();
		Intent root = null;
		if (configuration.loadConfigFromDisk(false)) {
			// In a process that ran the app before (its root exited), the start begins as a fresh
			// one: the listeners take the configuration loaded now and drop the old module singletons.
			if (ModuleManager.getInstance().getRootModule() != null)
				((AppDelegate) AppDelegate.getInstance()).applyConfiguration();
			root = ModuleManager.getInstance().createIntent(this);
		}
		if (root == null) {
			AppDialogs.showMessageWithCallback(getString(R.string.unable_to_access_online_store),
					getString(R.string.error), new SplashFinishListener(this));
			return;
		}
		Intent pushIntent = getIntent();
		if ("Notification".equals(pushIntent.getAction())) {
			root.putExtra("PushNotificationMessage", pushIntent.getStringExtra("Message"));
			root.putExtra("AppInstanceId", pushIntent.getStringExtra("AppInstanceId"));
			root.putExtra("AppTitle", pushIntent.getStringExtra("AppTitle"));
		}
		startActivity(root);
		configuration.checkForUpdates();
		finish();
	}
}
