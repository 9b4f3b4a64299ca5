/*
 * Closes a notification banner after its opening animation ends. It first waits 6.5 seconds on a
 * timer. A 400 ms animator then moves the left guideline from 0.15 to 0.5 and the right one from
 * 0.85 to 0.5, so the two meet in the middle. The new animator is handed back to the layout.
 */
package com.startapp.customComponents

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.CountDownTimer
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.constraintlayout.widget.Guideline
import com.startapp.R

// After the opening animation, waits and then slides the notification closed again
class AnimationEndListener(private val layout: SmartNotificationLayout, private val notificationView: View) : AnimatorListenerAdapter() {

	override fun onAnimationEnd(animation: Animator) {

		// The timer only needs onFinish, so onTick is left empty.
		object : CountDownTimer(6500, 1000) {

			override fun onTick(millisUntilFinished: Long) {

			}

			override fun onFinish() {

				val valueAnimator: ValueAnimator = ValueAnimator.ofFloat(.15f, .5f)
				valueAnimator.duration = 400
				valueAnimator.interpolator = LinearInterpolator()
				valueAnimator.addUpdateListener { animation ->

					notificationView.findViewById<Guideline>(R.id.guidelineLeft).setGuidelinePercent(animation.animatedValue as Float)
					// The right guideline mirrors the left: at 0.3 on the left it sits at 0.7,
					// which keeps the banner centered while it narrows.
					notificationView.findViewById<Guideline>(R.id.guidelineRight).setGuidelinePercent(1F - (animation.animatedValue as Float))
				}

				valueAnimator.start()

				// This replaces the opening animator that SmartNotificationLayout stored, so the
				// field always holds the animation that started last.
				layout.valueAnimator = valueAnimator
			}
		}.start()
	}
}
