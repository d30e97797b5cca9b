/*
 * Animator listener that, once an animation ends, sets every view in the given array to GONE so it
 * takes no layout space; the start, repeat and cancel callbacks do nothing.
 */
package com.selbelix.engine.helpers;

import android.animation.Animator;
import android.view.View;

final class HideViewsAnimatorListener implements Animator.AnimatorListener {
	final View[] views;

	HideViewsAnimatorListener(View[] views) {
		this.views = views;
	}

	@Override
	public void onAnimationCancel(Animator animator) {
	}

	@Override
	public void onAnimationEnd(Animator animator) {
		// A null array is accepted and hides nothing.
		if (views != null) {
			for (View v : views) {
				v.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animator animator) {
	}

	@Override
	public void onAnimationStart(Animator animator) {
	}
}
