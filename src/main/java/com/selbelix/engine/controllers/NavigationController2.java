/*
 * Keeps a stack of child fragments in one container and shows only the top one. Pushing detaches
 * the current top and adds the new fragment. Popping removes the top and reattaches the one below,
 * but never removes the last fragment. A fragment's navigator field marks that it is on the stack:
 * it is set on push and cleared on pop or when the view is destroyed. When this controller is the
 * activity's active fragment, each change logs the new top's appearance and sets the action bar
 * from it.
 */
package com.selbelix.engine.controllers;

import android.support.v7.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbelix.engine.BaseActivity;
import com.selbelix.engine.BaseFragment;
import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

import java.util.Stack;

public class NavigationController2 extends BaseFragment {

	/**
	 * Navigation flags read through a fragment's navigatorCallback. detached turns on the up
	 * button, and hideNavigation switches the action bar to standard mode instead of tabs.
	 */
	public static class TabEntry {
		private boolean detached;

		private boolean hideNavigation;

		private BaseFragment fragment;

		public TabEntry(BaseFragment fragment) {
			this.fragment = fragment;
			detached = false;
			hideNavigation = false;
		}

		public boolean isDetached() {
			return detached;
		}
	}

	private BaseFragment rootFragment = null;

	private Stack<BaseFragment> fragmentStack;

	public NavigationController2() {
		fragmentStack = new Stack<BaseFragment>();
	}

	/**
	 * Returns null when there is no activity or when the activity is not a BaseActivity.
	 */
	private BaseActivity getBaseActivity() {
		FragmentActivity activity = getActivity();
		if (activity == null) {
			return null;
		} else if (activity instanceof BaseActivity) {
			return (BaseActivity) activity;
		} else {
			return null;
		}
	}

	/**
	 * Does nothing on an empty stack. Otherwise it copies the top fragment's screen name and flags
	 * into the action bar, changing the navigation mode only when it differs.
	 */
	private void updateActionBar() {
		if (!fragmentStack.empty()) {
			BaseFragment f = fragmentStack.peek();
			ActionBar ab = this.getBaseActivity().getSupportActionBar();

			ab.setTitle(f.getScreenName());
			ab.setDisplayHomeAsUpEnabled(f.navigatorCallback.isDetached());

			if (f.navigatorCallback.hideNavigation) {
				if (ab.getNavigationMode() != ActionBar.NAVIGATION_MODE_STANDARD) {
					ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
				}
			} else {
				if (ab.getNavigationMode() != ActionBar.NAVIGATION_MODE_TABS) {
					ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
				}
			}
		}
	}

	@Override
	public void logAppearance() {
		super.logAppearance();
		if (!fragmentStack.empty()) {
			BaseFragment entry = fragmentStack.peek();
			entry.logAppearance();
		}
		updateActionBar();
	}

	/**
	 * Only stores the fragment. onCreateView pushes it when the stack is empty.
	 */
	public void setRootFragment(BaseFragment rootFragment) {
		this.rootFragment = rootFragment;
	}

	public void onFragmentPushed(BaseFragment f, boolean animated) {
	}

	public void pushRootFragment(boolean animated) {
		onFragmentPushed(rootFragment, animated);
	}

	/**
	 * Null is ignored, and a fragment whose navigator is already set is refused with a log line,
	 * so the same fragment is not stacked twice.
	 */
	public void pushFragment(BaseFragment f, boolean animated) {
		if (f == null) {
			return;
		}
		if (f.navigator != null) {
			Log.e("selbelix", "Fragment already pushed to navigation controller");
			return;
		}
		f.navigator = this;

		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		if (animated) {
			transaction.setCustomAnimations(R.anim.activity_open_enter, 0);
		}
		// The new fragment is marked detached only when it has something beneath it, which shows
		// the up button. The first fragment pushed keeps it false.
		if (!fragmentStack.empty()) {
			BaseFragment topFragment = fragmentStack.peek();
			transaction.detach(topFragment);
			f.navigatorCallback.detached = true;
		}

		transaction.add(R.id.fragmentContainer, f);
		transaction.commit();
		fragmentStack.push(f);

		BaseActivity activity = getBaseActivity();
		if (activity != null && this.equals(activity.getActiveFragment())) {
			f.logAppearance();
			updateActionBar();
		}
	}

	/**
	 * Returns false with no change when one or no fragment remains, so the bottom fragment stays.
	 * For example, with root and A on the stack, a pop removes A, reattaches root and returns
	 * true.
	 */
	public boolean popFragment(boolean animated) {
		if (fragmentStack.size() <= 1) {
			return false;
		}
		BaseFragment fragment = fragmentStack.pop();
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		if (animated) {
			transaction.setCustomAnimations(0, R.anim.activity_close_exit);
		}

		transaction.remove(fragment);
		transaction.attach(fragmentStack.peek());
		transaction.commit();
		// Clearing navigator lets the popped fragment be pushed again later.
		fragment.navigator = null;

		BaseActivity activity = getBaseActivity();
		if (activity != null && this.equals(activity.getActiveFragment())) {
			fragmentStack.peek().logAppearance();
			updateActionBar();
		}

		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v("selbelix", String.format("fragment %s createView", this.screenName));
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.navigationcontroller, container, false);

		// Pushed without animation, and only when the stack is empty.
		if (rootFragment != null && fragmentStack.empty()) {
			pushFragment(rootFragment, false);
		}

		return root;
	}

	@Override
	public void onDestroyView() {
		Log.v("selbelix", String.format("fragment %s destroyView", this.screenName));

		pushRootFragment(false);
		// The top fragment becomes the new root and loses its navigator. The rest of the stack is
		// cleared too, so the next onCreateView pushes it again.
		if (!fragmentStack.empty()) {
			rootFragment = fragmentStack.pop();
			rootFragment.navigator = null;
		}
		while (!fragmentStack.empty()) {
			fragmentStack.pop().navigator = null;
		}
		super.onDestroyView();
	}
}
