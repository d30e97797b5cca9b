/*
 * Shows a "slide to choose" prompt in front of a ViewPager of MethodView pages, one page per
 * method model. The pager starts pushed right by slideWidth. Horizontal drags move it, and
 * updateSliderPosition fades and scales the prompt to match. On release, a last step that moved
 * left snaps the pager open to 0 and sets expanded; any other release snaps it back. setFields
 * creates the pager adapter, so it must run after the text and colour setters and before
 * setMethods.
 */
package com.selbelix.engine.helpers;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbelix.engine.theme.TintedColorDrawable;
import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

import java.util.ArrayList;
import java.util.List;

public class ShippingAndPaymentsSlider extends RelativeLayout
{
	private RelativeLayout sliderContainer;
	private ImageView sliderBackground;
	private ImageView arrowIcon;
	private TextView slideLabel;
	
	/**
	 * The pager's translationX is the slider state: slideWidth means collapsed and 0 means open.
	 */
	ViewPager methodPager;
	private MethodPagerAdapter pagerAdapter;
	private MethodView.MethodDelegate methodDelegate;
	
	/**
	 * Computed in setFields. It is the distance the pager travels between its collapsed and open
	 * positions.
	 */
	private int slideWidth;
	private int downTouchX;

	private int lastTouchX;
	private boolean dragging;
	/**
	 * Direction of the most recent move step only. A release reads it to decide whether the pager
	 * opens or snaps back.
	 */
	private boolean movingLeft;
	
	private int slideTextColor;
	private String slideText;
	
	private List<MethodView.MethodModel> methods;
	/**
	 * Set in onTouchEvent when a release snaps the pager open. While it is set,
	 * onInterceptTouchEvent lets touches reach the pages.
	 */
	boolean expanded;
	
	public ShippingAndPaymentsSlider(Context context)
	{
		super(context);
		
		initViews();
	}

	public ShippingAndPaymentsSlider(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		initViews();
	}

	public ShippingAndPaymentsSlider(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		initViews();
	}
	
	private void initViews()
	{
		
		LayoutInflater in=LayoutInflater.from(getContext());
		addView(in.inflate(R.layout.shipping_payment_slider, null));
		
		this.sliderContainer = (RelativeLayout)findViewById(R.id.sliderToChooseContainer);
		this.sliderBackground = (ImageView)findViewById(R.id.imgSliderToChooseBg);
		this.arrowIcon = (ImageView)findViewById(R.id.imgArrowIcon);
		this.slideLabel = (TextView)findViewById(R.id.lblSlideToChoose);
		this.methodPager = (ViewPager)findViewById(R.id.methodViewPager);
		
		this.methods = new ArrayList<>();
	}

	final void startArrowAnimation()
	{
		// 16dp in pixels, so the arrow travels from 16dp right to 16dp left of its place.
		int delta = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		
		TranslateAnimation slide = new TranslateAnimation(delta, -delta, 0, 0);
		slide.setDuration(4000);
		slide.setInterpolator(new AccelerateDecelerateInterpolator());
		
		AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setDuration(1000);
		fadeIn.setInterpolator(new AccelerateDecelerateInterpolator());
		
		AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setDuration(1000);
		// The fade-out runs from 3000 to 4000 ms, ending with the 4-second slide.
		// AnimationSet(false) lets each child keep its own interpolator, and fill-after leaves the
		// arrow faded and shifted.
		fadeOut.setStartOffset(3000);
		fadeOut.setInterpolator(new AccelerateDecelerateInterpolator());
		
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(slide);
		set.addAnimation(fadeIn);
		set.addAnimation(fadeOut);
		set.setFillAfter(true);
		set.setAnimationListener(new SliderAnimationListener(this));
		
		this.arrowIcon.startAnimation(set);
	}

	final void updateSliderPosition()
	{
		// The translation is mapped to 0..1 and clamped. For example, slideWidth 792 and
		// translation 396 give ratio 0.5, so the prompt is half transparent at scale 0.875 and the
		// first page's transition is 0.5. Fully open, the ratio is 0: the prompt is invisible at
		// scale 0.75.
		float ratio = methodPager.getTranslationX() / slideWidth;
		if (ratio < 0)
		{
			ratio = 0;
		}
		if (ratio > 1)
		{
			ratio = 1;
		}

		float scale = 0.75f + ratio * 0.25f;
		this.sliderContainer.setAlpha(ratio);
		this.sliderContainer.setScaleX(scale);
		this.sliderContainer.setScaleY(scale);
		
		// Only the page tagged in instantiateItem for position 0 gets the selection transition; it
		// grows to 1 as the pager opens.
		MethodView selected = (MethodView)methodPager.findViewWithTag("method_0");
		selected.setSelectedTransition(1 - ratio);
	}
	
	public boolean isExpanded()
	{
		return this.expanded;
	}

	public MethodView getSelectedMethod()
	{
		// Finds the current page by the same "method_<n>" tag. The lookup only succeeds while that
		// page is attached to the pager.
		int selectedIndex = methodPager.getCurrentItem();
		return (MethodView)methodPager.findViewWithTag("method_" + selectedIndex);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		// While the pager is still pushed aside and not expanded, all touches go to the slider
		if (methodPager.getTranslationX() > 0 && !this.expanded)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				this.downTouchX = (int)event.getX();
			}

			// Returning true takes the gesture from the pages and routes it to this view's
			// onTouchEvent.
			return true;
		}

		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// With no methods, touches are not consumed, so the slider cannot be dragged.
		if (this.methods.size() == 0)
		{
			return false;
		}
		
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			this.downTouchX = (int)event.getX();
			this.dragging = false;

			this.lastTouchX = (int)event.getX();
			break;

		case MotionEvent.ACTION_MOVE:
			// A 10-pixel raw threshold (not dp) separates a tap from a drag.
			if (Math.abs(this.downTouchX - event.getX()) > 10f)
			{
				this.dragging = true;
			}

			if (this.dragging)
			{
				// Rightward drag is capped at 24dp past the collapsed position; leftward drag is
				// only stopped at 0. Example: slideWidth 792 and a 300px leftward drag give
				// translation 492.
				int offset = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
				int downDiff = (int)event.getX() - this.downTouchX;
				if (downDiff > offset)
				{
					downDiff = offset;
				}
				
				methodPager.setTranslationX(downDiff + slideWidth);
				// Only the last step counts, so a short leftward flick at the end opens the pager
				// even after a long rightward drag.
				this.movingLeft = this.lastTouchX > event.getX();
				
				this.lastTouchX = (int)event.getX();

				if (methodPager.getTranslationX() <= 0)
				{
					methodPager.setTranslationX(0);
				}
				
				updateSliderPosition();
			}

			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!this.expanded)
			{
				if (this.movingLeft)
				{
					// The 0..1 animator runs alongside the translation with the same 300 ms
					// duration and interpolator.
					methodPager.animate().translationX(0).setDuration(300).setInterpolator(new DecelerateInterpolator(1.5f));

					ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
					animator.setDuration(300);
					animator.setInterpolator(new DecelerateInterpolator(1.5f));
					animator.addUpdateListener(new SliderUpdateListener(this));
					animator.start();

					// Set at once, before the animation ends, so touches in the gesture that
					// follows already reach the pages.
					this.expanded = true;
				}
				else
				{
					methodPager.animate().translationX(this.slideWidth).setDuration(300).setInterpolator(new DecelerateInterpolator(1.5f));

					ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
					animator.setDuration(300);
					animator.setInterpolator(new DecelerateInterpolator(1.5f));
					animator.addUpdateListener(new SliderValueUpdateListener(this));
					animator.start();
				}
			}
			else
			{
				// Once expanded, up and cancel events are left unconsumed.
				return false;
			}
		}

		return true;
	}

	/**
	 * Reads slideText and slideTextColor, so both setters must be called before this.
	 */
	public void setFields()
	{
		this.slideLabel.setText(this.slideText);
		this.slideLabel.setTextColor(this.slideTextColor);
		this.sliderBackground.setColorFilter(TintedColorDrawable.createColorFilter(this.slideTextColor));
		this.arrowIcon.setColorFilter(TintedColorDrawable.createColorFilter(this.slideTextColor));

		int offsetPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, this.getResources().getDisplayMetrics());
		// Example: a 1080px-wide screen at density 3 gives 1080 - 288 = 792.
		this.slideWidth = getResources().getDisplayMetrics().widthPixels - offsetPx;
		this.methodPager.setTranslationX(slideWidth);
		
		this.pagerAdapter = new MethodPagerAdapter();
		this.methodPager.setAdapter(this.pagerAdapter);
		// Keeps up to ten pages on each side of the current page alive, so tag lookups can still
		// find them.
		methodPager.setOffscreenPageLimit(10);
		methodPager.addOnPageChangeListener(new ShippingPageChangeListener(this));
		
		int pageMarginPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, this.getResources().getDisplayMetrics());
		methodPager.setPageMargin(pageMarginPx);
		
		startArrowAnimation();
	}

	public void setMethodDelegate(MethodView.MethodDelegate delegate)
	{
		this.methodDelegate = delegate;
	}

	/**
	 * The given list is copied into the field. pagerAdapter must already exist, which means
	 * setFields has run.
	 */
	public void setMethods(List<MethodView.MethodModel> methods)
	{
		this.methods.clear();
		this.methods.addAll(methods);
		
		this.pagerAdapter.notifyDataSetChanged();
	}

	public void setSlideToChooseColor(int color)
	{
		this.slideTextColor = color;
	}

	public void setSlideToChooseText(String text)
	{
		this.slideText = text;
	}

	/**
	 * Builds one MethodView per model and tags it "method_<position>" for the tag lookups above.
	 */
	private class MethodPagerAdapter extends PagerAdapter
	{
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View)object);
		}

		@Override
		public int getCount()
		{
			return methods.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			
			MethodView view = new MethodView(getContext());
			view.setMethodDelegate(methodDelegate);
			view.setMethodModel(methods.get(position));
			view.setTag("method_" + position);
			// Each page starts in the unselected state and fades in over 300 ms.
			view.setSelectedTransition(0);
			container.addView(view);
			
			view.setAlpha(0);
			view.animate().alpha(1).setDuration(300).setInterpolator(new DecelerateInterpolator(1.5f));
			
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public int getItemPosition(Object object)
		{
			// POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all pages, so
			// setMethods recreates and retags them.
			return POSITION_NONE;
		}
	}
	
}
