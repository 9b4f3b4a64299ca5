/*
 * Each time the animation it listens to ends, plays a 400 ms animation that scales the given image
 * from 1.3 times down to its normal size on both axes at once.
 */
package com.startapp.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.widget.ImageView

class SwitcherAnimationListener(private val view: ImageView) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        // A new AnimatorSet is made on every end and has no listener attached, so it does not
        // trigger this listener again.
        val animatorSet = AnimatorSet()
        val scaleXAnimation = ObjectAnimator.ofFloat(view,
                View.SCALE_X, 1.3f, 1.0f)
        scaleXAnimation.duration = 400

        val scaleYAnimation = ObjectAnimator.ofFloat(view ,
                View.SCALE_Y, 1.3f, 1.0f)
        scaleYAnimation.duration = 400
        animatorSet.playTogether(scaleYAnimation, scaleXAnimation)
        animatorSet.start()
    }
}
