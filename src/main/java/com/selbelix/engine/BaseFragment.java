/*
 * Base fragment that holds a screen name, a navigation controller that stays null until assigned,
 * and a tab entry built from itself; it reports its start and stop to the New Relic state monitor
 * as activity starts and stops.
 */
package com.selbelix.engine;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.selbelix.engine.controllers.NavigationController2;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
public class BaseFragment extends Fragment implements TraceFieldInterface{
	protected String screenName;
	public NavigationController2 navigator;
	public NavigationController2.TabEntry navigatorCallback = new NavigationController2.TabEntry(this);;

	public BaseFragment(){
		this.navigator = null; // defaults
	}

	public void logAppearance(){
		Log.v("enginecore", String.format("fragment %s appear",screenName));
	}

	public void setScreenName(String name) {
		screenName = name;
	}
	public String getScreenName() {
		return screenName;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with the activityStopped call in onStop, so each start report has a matching
		// stop.
		ApplicationStateMonitor.getInstance().activityStarted();
	}

	@Override
	public void onStop() {
		super.onStop();
		ApplicationStateMonitor.getInstance().activityStopped();
	}

}
