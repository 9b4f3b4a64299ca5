/*
 * Builds a notification banner from a title, some text and the package that sent it, then plays an
 * opening animation. The init block inflates the item layout and sets bold and light fonts. It
 * applies the colors and background of the saved theme and sets the sending app's icon. A 600 ms
 * animator then moves two guidelines outward from the middle. When that animator ends,
 * AnimationEndListener takes over and later stores its closing animator in this layout's
 * valueAnimator field.
 */
package com.startapp.customComponents

import android.animation.ValueAnimator
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import com.startapp.R
import com.startapp.helpers.HelperManager
import com.startapp.models.AppManager

class SmartNotificationLayout(context: Context, title: String?, content: String?, packageNameOfTheNotification: String?) : FrameLayout(context) {

	/**
	 * Holds the animator that started last: the opening one set in init, replaced by the closing
	 * one from AnimationEndListener.
	 */
	var valueAnimator: ValueAnimator? = null

	private var x1: Float = 0F
	private var y1: Float = 0F
	private var t1: Long = 0

	init {

		val notificationView: View = FrameLayout.inflate(context, R.layout.notification_item, null)

		notificationView.findViewById<TextView>(R.id.txtViewTitle).text = title

		notificationView.findViewById<TextView>(R.id.txtViewContent).text = content

		HelperManager.setTextViewTypefaceBold(context.assets, notificationView.findViewById(R.id.txtViewTitle))

		HelperManager.setTextViewTypefaceLight(context.assets, notificationView.findViewById(R.id.txtViewContent))

		// A theme number other than 1, 2 or 3 keeps the default background and text colors from
		// the layout.
		when (AppManager.getInstance(context).numberOfThemePicked) {

			1 -> {
				notificationView.findViewById<ConstraintLayout>(R.id.constraintLayoutNotification).background = ContextCompat.getDrawable(context, R.drawable.widget_holder_1)

				notificationView.findViewById<TextView>(R.id.txtViewTitle).setTextColor(ContextCompat.getColor(context, R.color.notification_theme_1_text_color))

				notificationView.findViewById<TextView>(R.id.txtViewContent).setTextColor(ContextCompat.getColor(context, R.color.notification_theme_1_text_color))
			}

			2 -> {
				notificationView.findViewById<ConstraintLayout>(R.id.constraintLayoutNotification).background = ContextCompat.getDrawable(context, R.drawable.widget_holder_2)

				notificationView.findViewById<TextView>(R.id.txtViewTitle).setTextColor(ContextCompat.getColor(context, R.color.notification_theme_2_text_color))

				notificationView.findViewById<TextView>(R.id.txtViewContent).setTextColor(ContextCompat.getColor(context, R.color.notification_theme_2_text_color))
			}

			3 -> {
				notificationView.findViewById<ConstraintLayout>(R.id.constraintLayoutNotification).background = ContextCompat.getDrawable(context, R.drawable.widget_holder_3)

				notificationView.findViewById<TextView>(R.id.txtViewTitle).setTextColor(ContextCompat.getColor(context, R.color.notification_theme_3_text_color))

				notificationView.findViewById<TextView>(R.id.txtViewContent).setTextColor(ContextCompat.getColor(context, R.color.notification_theme_3_text_color))
			}
		}

		try {
			// If the package is not installed, the exception is only printed, the icon view keeps
			// its layout default and the banner still shows.
			val icon: Drawable = context.packageManager.getApplicationIcon(packageNameOfTheNotification)

			notificationView.findViewById<ImageView>(R.id.imgViewIcon).setImageDrawable(icon)

		} catch (e: PackageManager.NameNotFoundException) {
			e.printStackTrace()
		}

		// Slides the notification open by moving both guidelines outwards
		val valueAnimator: ValueAnimator = ValueAnimator.ofFloat(.5f, .15f)
		// The value runs from 0.5 to 0.15, so the left guideline ends at 15% and the right one at
		// 85% of the width. That takes 600 ms, against 400 ms for the closing in
		// AnimationEndListener.
		valueAnimator.duration = 600
		valueAnimator.interpolator = LinearInterpolator()

		// On each frame both guidelines are looked up by id. The left one gets the value and the
		// right one its complement, which keeps the banner centered as it widens.
		valueAnimator.addUpdateListener { animation ->
			notificationView.findViewById<Guideline>(R.id.guidelineLeft).setGuidelinePercent(animation.animatedValue as Float)
			notificationView.findViewById<Guideline>(R.id.guidelineRight).setGuidelinePercent(1F - (animation.animatedValue as Float))
		}

		// The listener is attached before start, so its end callback fires once opening finishes
		// and the 6.5 second wait begins.
		valueAnimator.addListener(AnimationEndListener(this, notificationView))

		valueAnimator.start()

		this.valueAnimator = valueAnimator

		// The item was inflated without a parent, so it only appears once it is added here.
		this.addView(notificationView)

		Log.i("Teodora", "ISCRTAVA SE")
	}
}
