/*
 * Removes an animator from its owning manager's tracked list when that animator ends, so finished
 * animators are not kept.
 */
package com.selbelix.engine.helpers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class AnimatorRemoveListener extends AnimatorListenerAdapter
{
    final AnimatorManager owner;

    AnimatorRemoveListener(AnimatorManager owner)
    {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        owner.animators.remove(animation);
    }

}
