/*
 * Manages a stack of view controllers inside a FrameLayout: it adds the top controller's view on
 * push, removes views on pop, and keeps the activity's action bar matched to the controller on
 * top. Each push or pop builds a Transition that names which controllers to insert, hide, show or
 * remove. It runs that Transition with or without animation, updates the stack, and then calls
 * updateActionBar if this is the activity's active navigation controller. Per-controller bar
 * settings live in ViewControllerState and NavigationItem, whose setters call
 * refreshIfTopController, so a change redraws the bar only when its controller is on top.
 * initialize must run before any push, pop or menu call, because it creates the stack and stores
 * the inflater.
 */
package com.selbelix.engine.controllers;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.selbelix.engine.BaseActivity;
import com.selbelix.engine.BaseViewController;
import com.selbelix.engine.helpers.OverlayActivityIndicator;
import com.selbelix.engine.modules.root.SideMenuTabBarController;
import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

import java.util.Stack;

/**
 * The NavigationController is responsible how the ViewControllers are being managed and displayed
 */
public class NavigationController extends FrameLayout {

	/**
	 * Holds the navigation bar state of a ViewController and notifies its navigation controller
	 * of changes to that state.
	 */
	public static class ViewControllerState {
		/**
		 * The controller these settings belong to; notifyController reaches the navigation
		 * controller through its navigationController link.
		 */
		private BaseViewController controller;
		private boolean navBarHidden;
		private boolean backButtonHidden;
		private boolean titleHidden;
		private NavigationItem navigationItem;
		private View customView;
		/**
		 * Defaults to false and is never reset by push, which reads it to set navBarHidden for a
		 * controller pushed above an existing one.
		 */
		private boolean active;

		public ViewControllerState(BaseViewController controller) {
			this.controller = controller;
			this.navBarHidden = false;
			this.backButtonHidden = false;
			this.titleHidden = false;
			this.navigationItem = null;
			this.customView = null;
		}

		/**
		 * Does nothing until the controller has been pushed, since only push sets
		 * navigationController; after that the bar is redrawn only if this controller is the
		 * stack's top.
		 */
		private void notifyController() {
			if (controller != null && controller.navigationController != null) {
				controller.navigationController.refreshIfTopController(controller);
			}
		}

		/**
		 * An active page stands for the root of its stack: pushed above the root, it keeps the
		 * root's bar (no back arrow), as the page a login root hands over to.
		 */
		public void setActive(boolean active) {
			// Stores the flag without notifying, so it takes effect only when this controller is
			// next pushed onto a non-empty stack.
			this.active = active;
		}

		/** A modal page (shown on its own, outside the tabs) hides the tab strip while on top. */
		public void setModal(boolean modal) {
			// Goes through setBackButtonHidden, so it shares that flag and notifies; calling it
			// with false also clears a back-button hide set by other code.
			setBackButtonHidden(modal);
		}

		public void setCustomView(View customView) {
			this.customView = customView;
			notifyController();
		}

		public void setNavigationItem(NavigationItem item) {
			this.navigationItem = item;
			// Links the item back to this state so that later setTitle calls on the item reach
			// notifyController; a null item is stored without any link.
			if (item != null) {
				item.state = this;
			}

			notifyController();
		}

		public void setNavBarHidden(boolean hidden) {
			this.navBarHidden = hidden;
			notifyController();
		}

        /**
         * Returns a Boolean value that indicates whether the navigation bar is hidden.
         * @return True if the navigation bar is hidden.
         */
		public boolean isNavBarHidden() {
			return navBarHidden;
		}

        /**
         * Hides the back button in the navigation bar.
         * @param hide True if the back button in the navigation bar is hidden.
         */
        public void setBackButtonHidden(boolean hide) {
            backButtonHidden = hide;
            notifyController();
        }

        /**
         * Returns a Boolean value that indicates whether the title is hidden.
         * @return True if the title is hidden.
         */
        public boolean isTitleHidden() {
            return titleHidden;
        }

		/**
		 * @return the navigation item associated with this state.
		 */
		public NavigationItem getNavigationItem() {
			return navigationItem;
		}

        /**
         * Hides the title in the navigation bar.
         * @param isHidden True if the title is hidden.
         */
        public void setTitleHidden(boolean isHidden) {
            this.titleHidden = isHidden;
            notifyController();
        }

        /**
         * The custom view to be used in the navigation bar, instead of the standard UI elements.
         * @return The custom view to be used in the navigation bar.
         */
        public View getCustomView() {
            return customView;
        }

        /**
         * @return The view controller that belongs to this state.
         */
        public BaseViewController getController() {
            return controller;
        }
    }

    /**
     * Holds the title of a ViewController and sets up its menu.
     */
    public static class NavigationItem {
        /**
         * Set by ViewControllerState.setNavigationItem; while it is null, title changes notify
         * nobody.
         */
        protected ViewControllerState state;
        private String title;

        public NavigationItem(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Empty here; populateMenu calls it on the top controller's item, so subclasses fill the
         * menu, and each subclass counts as a separate menu owner because populateMenu compares
         * item classes.
         */
        public void setupMenu(Menu menu) {

        }

        public void setTitle(String title) {
            this.title = title;
            notifyStateChanged();
        }

        void notifyStateChanged() {
            if (state != null) {
                state.notifyController();
            }
        }
    }

    private BaseViewController rootController;
	/**
	 * The top of the stack is the visible controller; after initialize with a non-null root, the
	 * root sits at the bottom.
	 */
	private Stack<BaseViewController> controllerStack;
	private LayoutInflater inflater;
	private ActionMode activeActionMode;
    /**
     * Class of the NavigationItem of the controller that triggered the last updateActionBar;
     * populateMenu compares it with the new top item's class to decide whether to animate the
     * action view in.
     */
    private Class menuOwnerClass;

	public NavigationController(Context context) {
		super(context);
	}

	public NavigationController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NavigationController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Describes one stack change with up to four controllers: insert puts a view at the back, hide
	 * detaches the current front view, show adds a new front view, and remove takes off the
	 * departing top view. Any controller left null is skipped.
	 */
	class Transition {

		private Animation enterAnimation = null;
		private Animation exitAnimation = null;
		private BaseViewController insertController = null;
		private BaseViewController hideController = null;
		private BaseViewController showController = null;
		private BaseViewController removeController = null;

		public Transition() {
		}

		private void insertBackView() {
			if (insertController == null)
				return;
			// Index 0 places the view beneath the current top view, so it is uncovered as that
			// view animates out.
			addView(insertController.view, 0);
		}

		final void hideFrontView() {
			if (hideController == null)
				return;
			// onAppear is called on the controller before its view is detached from this layout.
			hideController.onAppear();
			removeView(hideController.view);
		}

		private View showView() {
			if (showController == null)
				return null;
			View v = createView(showController);
			addView(v);
            // The activity indicator overlay is brought forward again so the newly added view does
            // not cover it.
            OverlayActivityIndicator.bringIndicatorToFront(NavigationController.this);
            return v;
		}

		final void removeTopView() {
			if (removeController == null)
				return;

            OverlayActivityIndicator.dismissIndicator(NavigationController.this, true);
			removeController.onAppear();
			removeView(removeController.view);
			// Clears the departing controller's view once it has left the layout.
			unloadController(removeController);
		}

		/**
		 * The exit and enter halves run independently. Without an exit animation, the back view is
		 * inserted and the top view removed at once; with one, removeTopView is not called here,
		 * and the exit listener receives this transition and the activity. Without an enter
		 * animation, the front view is hidden and the new one shown; with one, the new view is
		 * added first and hideFrontView is not called here.
		 */
		public void runTransition() {
			if (exitAnimation == null) {
				insertBackView();
				removeTopView();
			} else {
				BaseActivity b = getContainingBaseActivity();
				// The activity is told a transition is starting only on the animated paths; a null
				// activity is skipped.
				if (b != null)
					b.onTransitionStart();

				insertBackView();
				View removeView = removeController == null ? null : removeController.view;

				exitAnimation.setAnimationListener(new EndStepAnimationListener(this, b));
				removeView.startAnimation(exitAnimation);
			}

			if (enterAnimation == null) {
				hideFrontView();
				showView();
			} else {
				BaseActivity b = getContainingBaseActivity();
				if (b != null)
					b.onTransitionStart();

				View showView = showView();
				enterAnimation.setAnimationListener(new ShowStepAnimationListener(this, b));
				showView.startAnimation(enterAnimation);
			}
		}

		/**
		 * A resource id of 0 leaves that side's animation null, which sends runTransition down the
		 * immediate path; push passes (open_enter, 0) and the pops pass (0, close_exit).
		 */
		public void setAnimations(int enterRes, int exitRes) {
			if (enterRes != 0)
				enterAnimation = AnimationUtils.loadAnimation(getContext(), enterRes);
			if (exitRes != 0)
				exitAnimation = AnimationUtils.loadAnimation(getContext(), exitRes);
		}

		public void setInsertController(BaseViewController insertController) {
			this.insertController = insertController;
		}

		public void setHideController(BaseViewController hideController) {
			this.hideController = hideController;
		}

		public void setShowController(BaseViewController showController) {
			this.showController = showController;
		}

		public void setRemoveController(BaseViewController removeController) {
			this.removeController = removeController;
		}
	}

    /**
     * Animates the entrance of a menu action view.
     * @param view The view that should be animated.
     */
    private void animateViewIn(final View view) {
        // The view starts one action-bar height above its place, tilted 60 degrees, and animates
        // over 300 ms to zero offset and rotation; with a height of 56 pixels, for example, it
        // slides from -56 to 0.
        final int actionBarSize = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
        view.setTranslationY(actionBarSize * -1);
        view.setRotation(60);
        view.animate().setDuration(300)
                .setInterpolator(new DecelerateInterpolator())
                .translationY(0)
                .rotation(0);
    }

    private void animateViewOut(final View view, final BaseActivity b) {
        // With no view there is nothing to animate, so the menu is rebuilt at once; otherwise the
        // reverse of animateViewIn runs, and its listener receives this controller and the
        // activity.
        if (view == null) {
            invalidateMenu(b);
        } else {
            final int actionBarSize = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
            view.animate().setDuration(300)
                    .setInterpolator(new AccelerateInterpolator())
                    .translationY(actionBarSize * -1)
                    .rotation(60)
                    .setListener(new NavigationAnimatorListener(this, b));
        }
    }

    /**
     * Invalidates the Toolbar menu, causing the menu callbacks to be triggered once again.
     * @param b The container activity.
     */
    void invalidateMenu(BaseActivity b) {
        b.supportInvalidateOptionsMenu();
    }

    /**
     * Applies the state of a specified ViewController to the appearance of the Toolbar.
     * @param b The container activity.
     * @param fromController The ViewController that triggered the appearance change.
     */
    private void updateActionBar(BaseActivity b, BaseViewController fromController) {
        if (controllerStack.empty()) {
            return;
        }

        BaseViewController controller = controllerStack.peek();
        ActionBar actionBar = b.getSupportActionBar();

        // Reset on every call and taken from the triggering controller's item, not the top one's;
        // refreshActionBar passes null, so it stays null there.
        menuOwnerClass = null;
        if (fromController != null && fromController.navigationCallback.navigationItem != null) {
            menuOwnerClass = fromController.navigationCallback.navigationItem.getClass();
        }

        // With navBarHidden set, the drawer of a side-menu activity is opened, and home-as-up is
        // shown only when the title is not hidden; without it, the drawer is closed and home-as-up
        // is left unchanged.
        if (controller.navigationCallback.isNavBarHidden()) {
            if (controller.navigationCallback.isTitleHidden()) {
                actionBar.setDisplayHomeAsUpEnabled(false);
            } else {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            if (b instanceof SideMenuTabBarController) {
                ((SideMenuTabBarController) b).setDrawerOpen(true);
            }
        } else {
            if (b instanceof SideMenuTabBarController) {
                ((SideMenuTabBarController) b).setDrawerOpen(false);
            }
        }

        View customView = controller.navigationCallback.getCustomView();
        if (customView == null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowCustomEnabled(false);
        } else {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            // Skips setCustomView when the same view is already installed, so repeated refreshes
            // do not reset it.
            if (actionBar.getCustomView() != customView) {
                actionBar.setCustomView(customView);
            }
        }

        NavigationItem item = controller.navigationCallback.navigationItem;
        // Only the side-menu root has a toolbar menu; the tab-bar roots build theirs in onCreateOptionsMenu.
        SideMenuTabBarController sideMenuTabBarController = b instanceof SideMenuTabBarController ? (SideMenuTabBarController) b : null;
        Menu menu = sideMenuTabBarController != null ? sideMenuTabBarController.getToolbar().getMenu() : null;

        // The old action view animates out only when all of these hold: a triggering controller
        // with an item exists, the toolbar menu's first item has an action view, and the new top
        // item is missing or of another class. For example, popping back to a page whose item has
        // the same class only invalidates the menu.
        if (menuOwnerClass != null && menu != null && menu.size() > 0 && menu.getItem(0).getActionView() != null && (item == null || !menuOwnerClass.equals(item.getClass()))) {
            animateViewOut(menu.getItem(0).getActionView(), b);
        } else {
            invalidateMenu(b);
        }

        // Outside a side-menu activity, the title comes from getName, and the bar uses tab
        // navigation unless backButtonHidden is set, in which case it uses standard mode.
        if (!(b instanceof SideMenuTabBarController)) {
            actionBar.setTitle(controller.getName());
            if (!controller.navigationCallback.backButtonHidden) {
                if (actionBar.getNavigationMode() != ActionBar.NAVIGATION_MODE_TABS) {
                    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
                }
            } else {
                if (actionBar.getNavigationMode() != ActionBar.NAVIGATION_MODE_STANDARD) {
                    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                }
            }
        } else {
            // In a side-menu activity, the tab strip's visibility mirrors backButtonHidden, and
            // the title prefers the page info name over getName.
            sideMenuTabBarController.setTabStripHidden(controller.navigationCallback.backButtonHidden);
            String title = controller.getName();

            if (controller.getPageInfo() != null && controller.getPageInfo().getName() != null) {
                title = controller.getPageInfo().getName();
            }
            sideMenuTabBarController.changeTitle(title);
        }
    }

    private void refreshActionBar(BaseActivity b) {
        updateActionBar(b, null);
    }

    /**
     * Redraws only when this is the activity's active navigation controller and the given
     * controller is on top; a change to a covered controller shows up the next time
     * updateActionBar runs for it.
     */
    private void refreshIfTopController(BaseViewController controller) {
        BaseActivity b = getContainingBaseActivity();
        if (b != null && equals(b.getActiveNavigationController()) && !controllerStack.empty()) {
            if (controller.equals(controllerStack.peek())) {
                refreshActionBar(b);
            }
        }
    }

    /**
     * Ends any action mode, pops every page above the root without animation, then pops the root,
     * clears its view and drops its link so that push would accept it again.
     */
    public void destroy() {
        Log.v("selbelix", String.format("navigationController destroy: %s", this.toString()));

        if (activeActionMode != null) {
            activeActionMode.finish();
            activeActionMode = null;
        }

        popToRoot(false);

        if (!controllerStack.empty()) {
            // After this the stack is empty, so getTopViewController returns null and
            // updateActionBar returns early.
            rootController = controllerStack.pop();
            unloadController(rootController);
            rootController.navigationController = null;
        }
    }

    public void populateMenu(Menu menu) {
        if (controllerStack.empty()) {
            return;
        }

        BaseViewController controller = controllerStack.peek();
        // With no controller or no item there is nothing to add, and the menu is left as the
        // caller gave it.
        NavigationItem item = controller.navigationCallback.getNavigationItem();
        if (item == null) {
            return;
        }

        item.setupMenu(menu);

        // The first action view animates in unless menuOwnerClass equals this item's class, so a
        // menu kept by the same item class across a transition stays still.
        if (menu.size() > 0 && menu.getItem(0).getActionView() != null && (menuOwnerClass == null || !menuOwnerClass.equals(item.getClass()))) {
            animateViewIn(menu.getItem(0).getActionView());
        }
    }

	public void handleAppear(BaseViewController fromController) {
		Log.v("navigation", String.format("navigationController onAppear: %s", this.toString()));

		BaseActivity b = getContainingBaseActivity();
		if (b != null) {
			updateActionBar(b, fromController);
		}

		// Appearance is logged for the top controller even when the activity is not a
		// BaseActivity.
		if (!controllerStack.empty())
			controllerStack.peek().logAppearance();
	}

	/**
	 * Replaces the stack; with a null root it stays empty, and pop, populateMenu and
	 * updateActionBar then do nothing.
	 */
	public void initialize(BaseViewController rootController, LayoutInflater inflater) {
        this.rootController = rootController;
		this.controllerStack = new Stack<>();
		this.inflater = inflater;
		activeActionMode = null;

		if (this.rootController != null)
			push(rootController, null, false);
	}

	public void push(BaseViewController controller, BaseViewController parentController, boolean animated) {
		if (controller == null) {
			return;
		}

		// A controller can sit in only one stack; its navigationController link marks that, and
		// pop, popTo and destroy clear it.
		if (controller.navigationController != null) {
			Log.e("selbelix", "ViewController already pushed to navigation controller");
			return;
		}
		controller.navigationController = this;

		Transition transition = new Transition();

		if (animated)
			transition.setAnimations(R.anim.activity_open_enter, 0);

		if (!controllerStack.empty()) {
			transition.setHideController(controllerStack.peek());
			// Only a controller pushed above another gets this: an inactive one, the default, has
			// navBarHidden set to true, while the root keeps its own value.
			controller.navigationCallback.navBarHidden = !controller.navigationCallback.active;
		}

		transition.setShowController(controller);

		transition.runTransition();

		controllerStack.push(controller);

		BaseActivity b = getContainingBaseActivity();

        if (b instanceof SideMenuTabBarController) {
            SideMenuTabBarController sideMenuTabBarController = (SideMenuTabBarController) b;
            // The side-menu toolbar is reset before updateActionBar fills it for the new top.
            sideMenuTabBarController.resetToolbar();
        }

		// A push onto a background navigation controller changes its views but leaves the bar
		// alone.
		if (b != null && equals(b.getActiveNavigationController())) {
			controller.logAppearance();
			updateActionBar(b, parentController);
		}
	}

	public void popTo(BaseViewController toController, boolean animated) {
		// Returns when the stack is empty, the target is already on top, or it is absent. For
		// example, popTo(B) on [A,B,C,D] removes D through the transition (animated if asked),
		// then pops and unloads C without animation, leaving [A,B].
		if (controllerStack.empty() || controllerStack.peek() == toController || !controllerStack.contains(toController))
			return;

		BaseViewController controller = controllerStack.pop();
		Transition transition = new Transition();

		if (animated)
			transition.setAnimations(0, R.anim.activity_close_exit);

		transition.setRemoveController(controller);
		// The target's view is inserted behind the departing one; the intermediate controllers'
		// views are never reinserted.
		transition.setInsertController(toController);

		transition.runTransition();
		controller.navigationController = null;

		while (controllerStack.peek() != toController) {
			controller = controllerStack.pop();
			unloadController(controller);
			controller.navigationController = null;
		}

		BaseActivity b = getContainingBaseActivity();
		if (b != null && equals(b.getActiveNavigationController())) {
			controllerStack.peek().logAppearance();
			// controller is now the last one popped, the one just above toController, and it
			// serves as the menu owner.
			updateActionBar(b, controller);
		}
	}

	/**
	 * Brings the page back to the top of this stack, popping the pages above it, and shows it
	 * again (the bar is refreshed for it).
	 */
	public void replaceView(BaseViewController controller, boolean animated) {
		popTo(controller, animated);
		refreshIfTopController(controller);
	}

	public void popToRoot(boolean animated) {
		popTo(rootController, animated);
	}

	public View createView(BaseViewController controller) {
		// Delegates to the controller with the stored inflater and this layout as parent, so it
		// fails if initialize has not run.
		return controller.getOrCreateView(inflater, this, null);
	}

	public void handleDisappear() {
		Log.v("navigation", String.format("navigationController onDisappear: %s", this.toString()));
		if (!controllerStack.empty()) {
            BaseViewController topController = controllerStack.peek();
            topController.onAppear();
        }

		// The open action mode is finished, so it does not stay up while this stack is hidden.
		if (activeActionMode != null) {
			activeActionMode.finish();
			activeActionMode = null;
		}
	}

	public boolean pop(boolean animated) {
		// Never pops the root: with one controller or fewer it returns false and nothing changes.
		if (controllerStack.size() <= 1)
			return false;

		BaseViewController controller = controllerStack.pop();
		Transition transition = new Transition();

		if (animated)
			transition.setAnimations(0, R.anim.activity_close_exit);

		transition.setRemoveController(controller);
		transition.setInsertController(controllerStack.peek());
		transition.runTransition();
		controller.navigationController = null;

		BaseActivity b = getContainingBaseActivity();
		if (b != null && equals(b.getActiveNavigationController())) {
			controllerStack.peek().logAppearance();
			// The popped controller is passed as the menu owner, so its item class decides whether
			// the action view animates out.
			updateActionBar(b, controller);
		}

		return true;
	}

	public void clearActionMode() {
		// Forgets the action mode without finishing it, unlike destroy and handleDisappear.
		activeActionMode = null;
	}

	public void unloadController(BaseViewController baseViewController) {
		baseViewController.clearView();
	}

	public ActionMode getActiveActionMode() {
		return activeActionMode;
	}

	public BaseActivity getContainingBaseActivity() {
		Context c = getContext();
		// Returns null when the context is not a BaseActivity, and callers then skip action-bar
		// updates.
		return c == null ? null : (c instanceof BaseActivity ? (BaseActivity) c : null);
	}

	public BaseViewController getRootViewController() {
		return rootController;
	}

	public BaseViewController getTopViewController() {
		// Null only when the stack is empty, for example after destroy or an initialize with a
		// null root.
		return controllerStack.empty() ? null : controllerStack.peek();
	}

	public void setActiveActionMode(ActionMode activeActionMode) {
		this.activeActionMode = activeActionMode;
	}
}
