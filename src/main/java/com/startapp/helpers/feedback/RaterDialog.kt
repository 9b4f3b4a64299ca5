package com.startapp.helpers.feedback

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RatingBar
import com.startapp.R

/**
 * Asks for a star rating. A rating at or above storeThreshold opens this app's store page, a lower
 * one from minimumRating up opens an e-mail draft to feedbackMail; cancelling does nothing.
 *
 * @param title the dialog's title, R.string.rate_title when null
 * @param initialRating the stars shown when the dialog opens
 * @param cancelable whether a tap outside or Back closes the dialog
 */
class RaterDialog(
    private val activity: Activity,
    private val title: String?,
    private val initialRating: Float,
    private val minimumRating: Int,
    private val storeThreshold: Int,
    private val feedbackMail: String,
    private val cancelable: Boolean
) {

    fun handleFeedback() {
        val ratingBar = RatingBar(activity)
        ratingBar.numStars = 5
        ratingBar.stepSize = 1f
        ratingBar.rating = initialRating
        AlertDialog.Builder(activity)
            .setTitle(title ?: activity.getString(R.string.rate_title))
            // A RatingBar spreads its stars over the width it is given, so it keeps its own width
            .setView(FrameLayout(activity).apply { addView(ratingBar, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) })
            .setCancelable(cancelable)
            .setPositiveButton(android.R.string.ok) { _, _ -> onRated(ratingBar.rating.toInt()) }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun onRated(rating: Int) {
        when {
            rating < minimumRating -> return
            rating >= storeThreshold -> openStorePage()
            else -> activity.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$feedbackMail"))
                .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name)))
        }
    }

    private fun openStorePage() {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.packageName)))
        }
    }
}
