/*
 * When run, tells the SplashScreenController to proceed; it holds no state beyond that controller.
 */
package com.selbelix.engine.controllers;

class SplashRunnable implements Runnable
{
	final SplashScreenController controller;
	
	SplashRunnable(SplashScreenController splashController)
	{
		this.controller = splashController;
	}
	
	@Override
	public void run()
	{
		this.controller.proceed();
	}
}
