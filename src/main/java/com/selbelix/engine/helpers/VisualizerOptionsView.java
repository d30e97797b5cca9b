/*
 * Runs an options panel that sits behind a TouchBlockingRelativeLayout content view. show shrinks
 * and lowers the content to reveal refresh, options, logout and sites controls, blocks its touches
 * and feeds them to a GestureDetector. hide reverses this and unblocks. reset spins the refresh
 * icon and asks ConfigurationManager for an update. A receiver listens for
 * "com.selbelix.confUpdateComplete" while the view is attached. setContent must be called first,
 * and onFinishInflate must have bound the child views.
 */
package com.selbelix.engine.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbelix.engine.BaseViewController;
import com.selbelix.engine.config2.AnalyticsDispatcher;
import com.selbelix.engine.config2.ConfigurationManager;
import com.selbelix.engine.config2.PreferencesStorage;
import com.selbelix.engine.callbacks.StorageProvider.StorageScope;
import com.selbelix.engine.theme.ResourceCache;
import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

public class VisualizerOptionsView extends RelativeLayout implements TouchBlockingRelativeLayout.TouchBlockedListener, SliderPanel
{
	/**
	 * Set through setContent; while it is null, show and hide do nothing.
	 */
	TouchBlockingRelativeLayout touchContent;
	
	ImageView optionsButton;
	ImageView refreshIcon;
	
	LinearLayout menuContainer;
	private OptionsHandler optionsHandler;
	private RelativeLayout refreshButton;
	
	private TextView logoutButton;
	private TextView sitesButton;
	private TextView bgText;

	private GestureDetector gestureDetector;
	/**
	 * Flipped as soon as a fade starts, not when it ends, so repeated calls during a fade are
	 * ignored.
	 */
	private boolean menuHidden;
	private BroadcastReceiver configReceiver;

	/**
	 * reset runs only while both refreshStarted and rotating are false. reset sets refreshStarted
	 * so a second tap cannot start another refresh.
	 */
	boolean refreshStarted;
	private boolean rotating;
	
	public VisualizerOptionsView(Context context)
	{
		super(context);
		
		initView();
	}

	public VisualizerOptionsView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		initView();
	}

	public VisualizerOptionsView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		initView();
	}
	
	private void initView()
	{
		// Receives the touches that the blocked content hands to onBlockedTouch.
		this.gestureDetector = new GestureDetector(getContext(), new VisualizerGestureListener(this));
		
		this.configReceiver = new VisualizerReceiver(this);
		
		this.menuHidden = true;
	}

	final void showMenu()
	{
		if (this.menuHidden)
		{
			this.menuHidden = false;
			
			this.menuContainer.setVisibility(View.VISIBLE);
			// Alpha is reset before fading in. Clearing the listener first stops the hide listener set
			// by hideMenu from firing when its fade is cancelled or this fade ends.
			this.menuContainer.setAlpha(0);
			this.menuContainer.animate().setListener(null).alpha(1).setDuration(250);
		}
	}

	private void hideMenu()
	{
		if (!this.menuHidden)
		{
			this.menuHidden = true;
			
			// The hide listener stays on the animator until showMenu clears it.
			this.menuContainer.animate().alpha(0).setDuration(250).setListener(new VisualizerHideAnimatorListener(this));
		}
	}
	
	@Override
	public void show()
	{
		if (this.touchContent != null)
		{	
			update();
			
			BaseViewController.hideKeyboard(this);
			
			// The content is scaled so 24dp of margin shows on each side, then pushed below the
			// refresh button plus 24dp. Example: width 1080 at density 3 gives scale 936/1080 ≈
			// 0.867; with the button bottom at 300, translation ≈ 372 × 0.867 ≈ 322.
			float width = this.touchContent.getMeasuredWidth() - 2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
			float scale = width / this.touchContent.getMeasuredWidth();
			float offset = refreshButton.getBottom() + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
			float translation = offset * scale;
			this.touchContent.animate().scaleX(scale).scaleY(scale).translationY(translation).setDuration(500).setInterpolator(new DecelerateInterpolator(1.5f)).setListener(null);
			// Blocking starts with the animation, so touches on the shrinking content go to the
			// gesture detector at once.
			this.touchContent.setIsTouchBlocked(true);
			
			if (this.optionsHandler != null)
			{
				this.optionsHandler.onOptionSelected();
			}

			// The sites button is shown only when the stored app count is above 1; a missing value
			// hides it.
			Integer number_of_apps = (Integer) PreferencesStorage.getInstance().load("number_of_apps", Integer.class, StorageScope.Shared);
			boolean hasMultipleApps = number_of_apps != null && number_of_apps > 1;
			this.sitesButton.setVisibility(hasMultipleApps ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Every gesture from the app layer is interpreted using the GestureDetector.
	 */
	@Override
	public void onBlockedTouch(MotionEvent event)
	{
		this.gestureDetector.onTouchEvent(event);
	}
	
	@Override
	public void hide()
	{
		if (this.touchContent != null)
		{
			if (!this.menuHidden)
			{
				hideMenu();
			}
			
			// Touches are unblocked right away, before the 500 ms restore finishes.
			this.touchContent.animate().scaleX(1).scaleY(1).translationY(0).setDuration(500).setInterpolator(new DecelerateInterpolator(1.5f)).setListener(new VisualizerRestoreAnimatorListener(this));
			this.touchContent.setIsTouchBlocked(false);
			
			if (this.optionsHandler != null)
			{
				this.optionsHandler.onOptionDismissed();
			}
		}
	}
	
	@Override
	public void close()
	{
		
	}
	
	@Override
	public void reset()
	{
		if (!this.rotating && !this.refreshStarted)
		{
			// Analytics tracking is paused before the configuration request starts.
			AnalyticsDispatcher.getInstance().pauseTracking();
			
			this.refreshStarted = true;
			
			// Spins two full turns per second around the icon's measured centre after a 150 ms
			// delay, repeating without end.
			RotateAnimation rotate = new RotateAnimation(0, 720, this.refreshIcon.getMeasuredWidth()/2, this.refreshIcon.getMeasuredHeight()/2);
			rotate.setDuration(1000);
			rotate.setInterpolator(new AccelerateDecelerateInterpolator());
			rotate.setRepeatCount(Animation.INFINITE);
			rotate.setStartOffset(150);
			this.refreshIcon.startAnimation(rotate);
			
			ConfigurationManager.getInstance().requestUpdate(ConfigurationManager.getInstance().getBaseUrl());
		}
	}
	
	@Override
	public void update()
	{
		boolean serverVersionIsNewer = ConfigurationManager.getInstance().isServerVersionNewer();
		// A newer server version selects the normal background text; otherwise the first-time text
		// is used.
		int bgTextId = serverVersionIsNewer ? R.string.visualizer_bg_text_normal : R.string.visualizer_bg_text_first_time;
		this.bgText.setText(bgTextId);
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.selbelix.confUpdateComplete");
		// Registered on attach and unregistered in onDetachedFromWindow. The two calls must
		// stay paired.
		getContext().registerReceiver(this.configReceiver, filter);
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		
		getContext().unregisterReceiver(this.configReceiver);
	}
	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		
		this.optionsButton = (ImageView)findViewById(R.id.btnOptions);
		this.refreshButton = (RelativeLayout)findViewById(R.id.btnRefresh);
		this.refreshIcon = (ImageView)findViewById(R.id.imgRefresh);
		this.logoutButton = (TextView)findViewById(R.id.btnLogout);
		this.menuContainer = (LinearLayout)findViewById(R.id.visualizerMenuContainer);
		this.sitesButton = (TextView)findViewById(R.id.btnSites);
		this.bgText= (TextView)findViewById(R.id.visualizerBgText);
		
		TextView lblRefresh = (TextView)findViewById(R.id.lblRefresh);
		lblRefresh.setTypeface(ResourceCache.getInstance().getTypeface("SystemLight"));

		this.logoutButton.setOnClickListener(new VisualizerPlayClickListener(this));
		this.sitesButton.setOnClickListener(new VisualizerToggleClickListener(this));

		this.optionsButton.setOnClickListener(new VisualizerActionClickListener(this));
		
		this.refreshButton.setOnClickListener(new VisualizerCancelClickListener(this));
		
		// Queued on the message loop so it runs after onFinishInflate returns.
		this.optionsButton.post(new TouchAreaExpandRunnable(this));
		
		Boolean notFirstTime = (Boolean) PreferencesStorage.getInstance().load("VisualizerNotFirstTime", Boolean.class, StorageScope.Shared);
		// On first use, the flag is stored once. In a debug configuration,
		// VisualizerAutoHideRunnable is also scheduled 3 seconds later.
		if (notFirstTime == null || notFirstTime != true)
		{
			PreferencesStorage.getInstance().store(true, "VisualizerNotFirstTime", Boolean.class, StorageScope.Shared);
			if (ConfigurationManager.getInstance().isDebug())
			{
				postDelayed(new VisualizerAutoHideRunnable(this), 3000);
			}
		}

		setOnClickListener(new VisualizerHideClickListener(this));
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Back first closes an open menu, then an open panel; otherwise the key falls through to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (!this.menuHidden)
			{
				hideMenu();
				
				return true;
			}
			else if (touchContent.isTouchBlocked())
			{
				hide();
				
				return true;
			}
		}

		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// A touch outside the visible menu's bounds closes it and is consumed.
		if (this.menuContainer.getVisibility() == View.VISIBLE && !this.menuHidden)
		{
			Rect hit = new Rect();
			this.menuContainer.getHitRect(hit);

			if (!hit.contains((int)event.getX(), (int)event.getY()))
			{
				hideMenu();
				
				return true;
			}
		}

		return super.onTouchEvent(event);
	}
	
	@Override
	public void setContent(TouchBlockingRelativeLayout content)
	{
		this.touchContent = content;
		if (this.touchContent != null)
		{
			// Blocked touches on the content are then delivered to onBlockedTouch.
			this.touchContent.setTouchBlockedListener(this);
		}
	}
	@Override
	public void setOptionsHandler(OptionsHandler options)
	{
		this.optionsHandler = options;
	}
	
}
