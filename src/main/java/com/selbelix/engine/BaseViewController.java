package com.selbelix.engine;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.selbelix.engine.controllers.NavigationController;
import com.selbelix.engine.general.AppDelegate;
import com.selbelix.engine.helpers.ValueParser;

import java.util.HashMap;
import java.util.Locale;

public class BaseViewController {

	public static class PageInfo {
		private String name;

		private BitmapDrawable icon;

		private String tag;

		public String getName() {
			return name;
		}

		public void setIcon(BitmapDrawable icon) {
			this.icon = icon;
		}

		public void setName(final String name) {
			this.name = name;
		}

		public BitmapDrawable getIcon() {
			return icon;
		}

		public void setTag(String tag) {
			this.tag = tag;
		}

		public String getTag() {
			return tag;
		}
		public boolean matchesTag(String tag) {
			// Matching ignores case, e.g. "Home" matches "home". A null on either side never
			// matches.
			return this.tag != null && tag != null && this.tag
					.equalsIgnoreCase(tag);
		}
	}

	protected PageInfo pageInfo;
	protected String name;
	public View view;
	public NavigationController navigationController;
	public NavigationController.ViewControllerState navigationCallback;

	public BaseViewController(){
		this.view = null;
		this.navigationController = null; // defaults
		// Each controller owns its own state object bound to itself.
		this.navigationCallback = new NavigationController.ViewControllerState(this);
	}

	/* Hide the keyboard by code */
	public static void hideKeyboard(final View v) {
		final InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 *
	 * @param v		The view to use as context in order to display/hide the keyboard
	 * @param forceHide If false, the keyboard is hidden before it is toggled
	 */
	public static void toggleKeyboard(final View v, final boolean forceHide) {
		final InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// With forceHide false the keyboard is hidden first, so the toggle that follows shows it.
		if (!forceHide) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	public Activity getActivity() {
		BaseActivity a;

		// this view controller was not added yet to any navigation controller
		if (navigationController == null){
			// Callers must handle null until the controller is attached to a navigation
			// controller.
			Log.w("enginecore", "getSupportActivity() returned null since it's not displayed yet");
			a = null;
		} else
			 a = navigationController.getContainingBaseActivity();

		return a;
	}


	/**
	 * Get/Create the view to display
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 * @return
	 */
	public View getOrCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View layout = null;
		// The view is created once and reused until clearView resets it.
		if (isViewCreated()){
			layout = view;
		} else {
			view = onCreateView(inflater, container, savedInstanceState);
			onViewCreated(view, savedInstanceState);
			// The field is read after onViewCreated, so an override that replaces the view is
			// respected.
			layout = this.view;
		}

		return layout;
	}

	/**
	 * create the view of this view controller
	 */
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)  {
		return null;
	}

	/**
	 * on created a view - set its view controller association
	 * @param view
	 * @param savedInstanceState
	 */
	public void onViewCreated(View view, final Bundle savedInstanceState){
		this.view = view;
	}

	/**
	 * @param pageInfo the page info to set
	 */
	public void setPageInfo(PageInfo pageInfo){
		this.pageInfo = pageInfo;
	}
	/**
	 * @return the content name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @return the page info
	 */
	public PageInfo getPageInfo() {
		return pageInfo;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * app view controller callback after the layout is displayed
	 */
	public void onAppear()
	{

	}

	/**
	 * defaults the process of logging appear
	 */
	public void logAppearance(){
		Log.v("enginecore", String.format(Locale.US,"viewController %s appear", name));
	}

	/**
	 * Takes the page's settings from its module Conf: the title, when it gives one.
	 */
	public void initData(HashMap<String, Object> data) {
		String title = data == null ? null : ValueParser.toStr(data.get("Title"));
		if (title != null)
			setName(title);
	}

	/**
	 * return back page
	 */
	public void goBack(boolean animated) {
		if (navigationController != null){
			// Pops back to this controller without animation, then pops once with the requested
			// animation.
			navigationController.popTo(this, false);
			navigationController.pop(animated);
		}
	}

	public void clearView(){
		this.view = null;
	}


	/**
	 * Hide the keyboard for the current view, if there is one
	 */
	public void hideCurrentKeyboard() {
		if (view != null)
			hideKeyboard(view);
	}

	/**
	 * @return true if the view of this view controller was already created
	 */
	public boolean isViewCreated() {
		return view != null;
	}

	/**
	 * Create the view using the layout inflater of the current activity
	 */
	public View inflateView() {
		final Activity a = AppDelegate.getInstance().getCurrentActivity();
		// Returns null when no current activity is registered. The view is created with no
		// container and no saved state.
		return a != null ? getOrCreateView(a.getLayoutInflater(), null, null) : null;
	}
}
