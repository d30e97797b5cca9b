package com.selbelix.engine;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

/**
 * Base application that keeps track of the root and the current activity
 */
public class BaseApplication extends Application{
	/**
	 * Set by the constructor; null until the platform creates the application.
	 */
	private static BaseApplication instance=null;

	protected boolean initialized;
	protected boolean exitRequested = false;

	/**
	 * Held weakly so finished activities can be collected; the getters may therefore return null.
	 */
	private WeakReference<BaseRootActivity> rootActivity;
	private WeakReference<Activity> currentActivity;

	public BaseApplication(){
		instance=this;
		rootActivity=null;
		currentActivity=null;
	}

	public static BaseApplication getInstance(){
		return instance;
	}

	/**
	 *
	 * this method will take the app to the root activity (if there is such...)
	 * and launch the specified intent.
	 * @param intent
	 */
	public void relaunchWithIntent(Intent intent){

		// get activities
		Context currentActivity = getCurrentActivity();
		// The current activity must be non-null, because it starts the intent at the end.
		BaseRootActivity rootActivity = getRootActivity();

		// main activity exists - and override the new intent flags
		//					- clean the stack to the new activity
		//					- start the non-exit tagged restart intent
		if (rootActivity != null && rootActivity.isRestartAllowed()){
			Intent restartIntent = new Intent(rootActivity, rootActivity.getClass());	// restart of root activity
			restartIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);					// don't create multiple activities of root
			restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);						// pop the stack to the root activity
			restartIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);					// no transition animation

			// The root activity checks this extra in onNewIntent and finishes itself.
			restartIntent.putExtra("com.selbelix.engine.BaseRootActivity.exit", true);	// mark this intent as exit intent (to dismiss root only)

			// initiate root activity restart asynchronously
			rootActivity.startActivity(restartIntent);
		// no valid root activity, just start the intent
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}

		// clear all other activities in the stack if needed
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// make a fresh start of the intent
        currentActivity.startActivity(intent);
	}


	/** thread safe setters and getters */
	public synchronized void setRootActivity(BaseRootActivity rootActivity) {
		if (this.rootActivity != null)
			this.rootActivity.clear();
		// Passing null clears the old reference and keeps the cleared wrapper, so getRootActivity
		// then returns null.
		if (rootActivity != null)
			this.rootActivity = new WeakReference<BaseRootActivity>(rootActivity);
	}

	public synchronized boolean isRootActivity(Activity rootActivity) {
		// The argument must be non-null, and setRootActivity must have stored a reference at least
		// once.
		return rootActivity.equals(this.rootActivity.get());
	}

	public synchronized void setCurrentActivity(Activity activity) {
		if (currentActivity != null)
			currentActivity.clear();
		currentActivity = new WeakReference<Activity>(activity);
	}

	public synchronized BaseRootActivity getRootActivity() {
		return (rootActivity == null) ? null : rootActivity.get();
	}


	public synchronized Activity getCurrentActivity() {
		return (currentActivity == null) ? null : currentActivity.get();
	}

	public synchronized boolean isCurrentActivity(Activity currentActivity) {
		return currentActivity.equals(this.currentActivity.get());
	}


	public boolean isInitialized() {
		return initialized;
	}

	public void onAppForeground(){

	}
	public void onAppBackground(){

	}

	public void onAppTerminate(){

	}

	public void requestExit() {
		this.exitRequested = true;
	}

	public boolean isExitRequested() {
		return exitRequested;
	}


}
