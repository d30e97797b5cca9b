/*
 * Animates a sprite on each frame of a ValueAnimator whose value runs from 0 to 1. It moves the
 * sprite along an eased quarter-sine path toward distanceX and distanceY. It changes the sprite's
 * scale from 1 at the start to startScaleX/startScaleY at the end, and fades it out during the
 * last tenth of progress.
 */
package com.selbelix.engine.helpers;

import android.animation.ValueAnimator;

class AddToCartSpriteAnimator implements ValueAnimator.AnimatorUpdateListener
{
	final AddToCartSprite sprite;
	final int distanceX;
	final int distanceY;
	final float startScaleX;
	final float startScaleY;

	AddToCartSpriteAnimator(AddToCartSprite sprite, int distanceX, int distanceY, float startScaleX, float startScaleY)
	{
		this.sprite = sprite;
		this.distanceX = distanceX;
		this.distanceY = distanceY;
		this.startScaleX = startScaleX;
		this.startScaleY = startScaleY;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation)
	{
		float progress = (Float)animation.getAnimatedValue();

		this.sprite.setTranslationX(this.distanceX * (float)Math.sin(progress * Math.PI / 2));
		// Negated cos(PI/2 + x) equals sin(x), so the Y offset follows the same sine curve as X:
		// progress 0.5 gives about 0.707 of each distance.
		this.sprite.setTranslationY(this.distanceY * -1 * (float)Math.cos((Math.PI/2) + (progress * Math.PI / 2)));

		// At progress 0 the cosine is 1, giving scale 1. At progress 1 it is 0, leaving exactly
		// startScaleX, so the sprite shrinks toward that value.
		this.sprite.setScaleX(this.startScaleX + (1 - this.startScaleX) * (float)Math.cos((progress * Math.PI / 2)));
		this.sprite.setScaleY(this.startScaleY + (1 - this.startScaleY) * (float)Math.cos((progress * Math.PI / 2)));

		if (progress > 0.9f)
		{
			// Alpha falls linearly from 1 at progress 0.9 to about 0 at progress 1.
			this.sprite.setAlpha(1 - (progress - 0.9f) / 0.100000024f);
		}
	}
}
