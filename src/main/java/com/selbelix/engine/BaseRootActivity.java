package com.selbelix.engine;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.selbelix.engine.config2.ConfigurationManager;
import com.selbelix.engine.controllers.NavigationController;
import com.selbelix.engine.general.AppDelegate;
import com.selbelix.engine.general.NetworkConnectionReceiver;
import com.wix.touch.standalone.app.R;

public class BaseRootActivity extends BaseActivity {
	/**
	 * Two back presses at most 5000 ms apart exit the activity.
	 */
	private final long exitTimeoutMillis = 5000;
	private long lastBackPressTime;

	/**
	 * Override this method in a custom root class
	 * to resolve the page to display
	 * @param page
	 * @param isTabbed
	 * @return
	 */
	public BaseViewController resolvePage(BaseViewController page, boolean isTabbed) {
		return null;
	}

	/**
	 * Called when attaching a page to a navigation controller (either tabs or activity stack navigation)
	 * @param controller
	 * @param navigator
	 */
	public void onPageAttached(BaseViewController controller, NavigationController navigator,boolean stackControl) {
	}

	/**
	 * intercept Menu press when overriding this method
	 * @return
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
	    boolean handled = false;
	    int code = event.getKeyCode();
        boolean isPress = event.getAction() == KeyEvent.ACTION_DOWN;

	    // Call the callback methods
        if (code == KeyEvent.KEYCODE_MENU){
            // Menu and back keys skip the superclass dispatch and go straight to onKeyDown and
            // onKeyUp.
            handled = isPress ? onKeyDown(code, event) : onKeyUp(code, event);

        } else if (code == KeyEvent.KEYCODE_BACK){
        	// Runs on key up only, so one physical press counts once.
        	if (!isPress)
	        	onBackPressed();

        	handled = isPress ? onKeyDown(code, event) : onKeyUp(code, event);
        } else
        	handled = super.dispatchKeyEvent(event);

        return handled;
	}

	/**
	 * if false, this method prevents app re-launching after prolonged termination.
	 * @return
	 */
	public boolean isRestartAllowed(){
		return true;
	}

	public boolean isNavigationEnabled() {
		return true;
	}

	/** True while this root is shown, so dialogs can be put on it. */
	public boolean isReady() {
		return !isFinishing() && getWindow().getDecorView().getWindowToken() != null;
	}

	/** The page stack shown in front. */
	public Object getRootController() {
		return getActiveController();
	}

	/** Pushes a page onto the page stack shown in front. */
	public void push(BaseViewController page, BaseViewController parent, boolean animated) {
		NavigationController navigator = getActiveNavigationController();
		if (navigator != null)
			navigator.push(page, parent, animated);
	}

	/**
	 * exits only when back is pressed twice within the timeout
	 */
	@Override
	public void onBackPressed() {
		long pressTime = System.currentTimeMillis();
		// The first press always shows the toast because the last press time starts at 0. Presses
		// at 0 and 3000 ms exit; presses at 0 and 6000 ms show the toast again.
		if (pressTime - lastBackPressTime > exitTimeoutMillis) {
			Toast.makeText(getBaseContext(),
					getResources().getString(R.string.back_again_exit),
					Toast.LENGTH_LONG).show();
			lastBackPressTime = pressTime;
		} else {
			// Active configuration updates are cancelled before the activity finishes.
			ConfigurationManager.getInstance().cancelActiveUpdates();
			super.onBackPressed();
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// An instance created while an exit is requested registers as current, sets the flag and
		// finishes. Otherwise it becomes the root.
		if (AppDelegate.getInstance().isExitRequested()){

			// set this activity as the current activity of the app
			AppDelegate.getInstance().setCurrentActivity(this);

			// set the exit requested flag and kill this activity
			AppDelegate.getInstance().requestExit();
			finish();
			overridePendingTransition(R.anim.fade_in_quick, R.anim.fade_out_quick);

		} else {
			// set this activity as the root of the app
			AppDelegate.getInstance().setRootActivity(this);
		}
	}



	@Override
	protected void onResume() {
		super.onResume();
		ConfigurationManager.getInstance().checkAppAvailability();
	}

	/**
	 * Override this method when the root activity needs to be notified of connectivity changes
	 * @param type
	 */
	public void addNetworkStateListener(NetworkConnectionReceiver.ConnectionType type){

	}

	/**
	 * on new intent received - check for exit mode - and finish this activity if it's the root activity
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// if new intent is marked as re-launch - kill previous root activity instance
		if (intent.getBooleanExtra("com.selbelix.engine.BaseRootActivity.exit", false)){
			// The registration is cleared only when it points at this instance, so a newer root
			// stays registered.
			if (AppDelegate.getInstance().isRootActivity(this)){
				AppDelegate.getInstance().setRootActivity(null);
			}
			finish();
			overridePendingTransition(R.anim.fade_in_quick, R.anim.fade_out_quick);
		}

	}
}
