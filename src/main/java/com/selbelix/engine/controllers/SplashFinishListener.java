/*
 * Receives AppDialogs' dismissal callback and finishes the SplashScreenController in response.
 */
package com.selbelix.engine.controllers;

import com.selbelix.engine.helpers.AppDialogs;

class SplashFinishListener implements AppDialogs.DismissCallback
{
	final SplashScreenController controller;
	
	SplashFinishListener(SplashScreenController controller)
	{
		this.controller = controller;
	}
	
	@Override
	public void onDismissed()
	{
		this.controller.finish();
	}
}
