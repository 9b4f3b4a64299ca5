/*
 * Builds a styled native ad inside a caller's container. populateNativeAd clears and shows the
 * container, inflates a large or small layout, wraps it in a UnifiedNativeAdView and colors the
 * call-to-action, title and background from NativeAdSettings. It then passes the views it found to
 * prepareNativeAdView, which fills in text, rebuilds the attribution label and registers the asset
 * views and a new MediaView with the ad. Sizes in dp go through dpToPx, which uses the system
 * display density. The ad view is added to the container only after all of this.
 */
package com.startapp.helpers

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.startapp.R
import me.grantland.widget.AutofitTextView

/**
 * Has no instance state: all behavior is in the companion functions, and NativeAdSettings carries
 * the styling choices.
 */
class AdHelperManager {
    companion object {

        fun populateNativeAd(activity: Activity,
                             nativeContainer: RelativeLayout,
                             nativeAdSettings: NativeAdSettings,
                             unifiedNativeAd: UnifiedNativeAd,
                             bigNative: Boolean = true) {
            // Clearing first means repeated calls replace the previous ad rather than stacking a
            // new one under it.
            nativeContainer.removeAllViews()
            val inflater = activity.getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            nativeContainer.visibility = View.VISIBLE
            var adView: View?
            if (bigNative) {
                // Inflating with a null root means the layout's own root layout_ attributes are
                // not applied against any parent here.
                adView = inflater.inflate(R.layout.native_ad_item, null)
            } else {
                adView = inflater.inflate(R.layout.native_ad_item_small, null)
            }
            val nativeAdView = UnifiedNativeAdView(activity)
            nativeAdView.addView(adView)
            // The ad is set here before any asset views are registered; prepareNativeAdView sets
            // it again after registering them.
            nativeAdView.setNativeAd(unifiedNativeAd)
            val drawable = GradientDrawable()
            drawable.shape = GradientDrawable.RECTANGLE
            if (nativeAdSettings.radiusEnabled) {
                // dpToPx multiplies by density and truncates, so with density 2.0 this is 10.
                val radius = dpToPx(5).toFloat()
                // cornerRadii takes eight values, an x and a y radius for each of the four
                // corners, so equal values round every corner the same way.
                drawable.cornerRadii = floatArrayOf(radius,
                        radius,
                        radius,
                        radius,
                        radius,
                        radius,
                        radius,
                        radius)
            }
            // Every color field is used as a color resource id, so each must hold a valid id
            // before this call; the default of 0 does not resolve to a color.
            drawable.setColor(ContextCompat.getColor(activity,
                                                     nativeAdSettings.ctaBgdColor))
            if (nativeAdSettings.strokeEnabled) {
                // The stroke is 3 dp truncated to pixels, so with density 1.5 it is 4 px (4.5
                // truncated).
                drawable.setStroke(dpToPx(3),
                                   ContextCompat.getColor(activity,
                                                          nativeAdSettings.ctaStrokeColor))
            }
            // Both layouts must contain nativeCTA, nativeTitle, mediaContainer and
            // nativeAdLabelContainer, because each lookup result is used directly.
            nativeAdView.findViewById<AutofitTextView>(R.id.nativeCTA)
                    .setBackground(drawable);
            nativeAdView.findViewById<AutofitTextView>(R.id.nativeCTA)
                    .setTextColor(ContextCompat.getColor(activity,
                                                         nativeAdSettings.ctaTextColor))
            nativeAdView.findViewById<AutofitTextView>(R.id.nativeTitle)
                    .setTextColor(ContextCompat.getColor(activity,
                                                         nativeAdSettings.titleColor))
            nativeAdView.setBackgroundColor(ContextCompat.getColor(activity,
                                                                   nativeAdSettings.bgdColor))
            // The icon is passed as null, so no icon view is registered with the ad.
            prepareNativeAdView(
                    unifiedNativeAd,
                    nativeAdView,
                    null,
                    nativeAdView.findViewById<RelativeLayout>(R.id.mediaContainer),
                    nativeAdView.findViewById<AutofitTextView>(R.id.nativeTitle),
                    nativeAdView.findViewById<AutofitTextView>(R.id.nativeCTA),
                    nativeAdView.findViewById<RelativeLayout>(R.id.nativeAdLabelContainer),
                    activity)
            nativeContainer.addView(nativeAdView)
        }

        private fun prepareNativeAdView(nativeAd: UnifiedNativeAd?,
                                        adView: View,
                                        icon: ImageView?,
                                        mediaContainer: RelativeLayout?,
                                        title: TextView?,
                                        cta: TextView?,
                                        adLabelContainer: RelativeLayout,
                                        activity: Activity) {
            // With a null ad, both texts are set from null values and the attribution label is
            // still built.
            title?.setText(nativeAd?.headline)
            cta?.setText(nativeAd?.callToAction)
            // A new label is made on every call, and the container is emptied before it is added,
            // so only one label is shown.
            val adPreviewLbl = TextView(activity)
            adPreviewLbl.layoutParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            adPreviewLbl.setText(activity.getString(R.string.ad_attribution))
            var padding = dpToPx(5)
            adPreviewLbl.setPadding(padding, padding, padding, padding)
            adPreviewLbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            adPreviewLbl.setTypeface(null, Typeface.BOLD)
            val drawable = GradientDrawable()
            drawable.shape = GradientDrawable.RECTANGLE
            // All radii are zero, so the label background has square corners.
            drawable.cornerRadii = floatArrayOf(0f,
                                                0f,
                                                0f,
                                                0f,
                                                0f,
                                                0f,
                                                0f,
                                                0f)
            // The alpha byte 0x77 (119 of 255) makes this black about 47% opaque.
            drawable.setColor(Color.parseColor("#77000000"))
            adLabelContainer.background = drawable
            adPreviewLbl.setTextColor(Color.WHITE)
            adLabelContainer.removeAllViews()
            adLabelContainer.addView(adPreviewLbl)
            // Asset views are registered only when the activity is not finishing, the ad is
            // present and adView is a UnifiedNativeAdView. The type check also lets adView be used
            // as that type inside the block.
            if (!activity.isFinishing && nativeAd != null && adView is UnifiedNativeAdView) {
                // Populate the ad view with the ad's assets.
                if (title != null) {
                    adView.headlineView = title
                }
                if (cta != null) {
                    adView.callToActionView = cta
                }
                if (icon != null) {
                    adView.iconView = icon
                }

                if (mediaContainer != null) {
                    val mediaView = MediaView(activity)
                    mediaView.layoutParams = RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT)
                    // Emptying the container keeps a single MediaView when the same layout is
                    // filled again.
                    mediaContainer.removeAllViews()
                    mediaContainer.addView(mediaView)
                    adView.mediaView = mediaView
                }

                // Call the UnifiedNativeAdView's setNativeAd method to register the
                // NativeAdObject.
                adView.setNativeAd(nativeAd)
            }
        }

        /**
         * Turns dp into pixels: multiplies by the system display density and truncates toward
         * zero. With density 3.0, an input of 5 gives 15.
         */
        private fun dpToPx(inValue: Int): Int {
            return (inValue
                    * Resources.getSystem().getDisplayMetrics().density).toInt()
        }
    }

    /**
     * The Int fields are color resource ids that populateNativeAd resolves through
     * ContextCompat.getColor.
     */
    data class NativeAdSettings(var radiusEnabled: Boolean = false,
                                var strokeEnabled: Boolean = false,
                                var bgdColor: Int = 0,
                                var titleColor: Int = 0,
                                var ctaTextColor: Int = 0,
                                var ctaBgdColor: Int = 0,
                                var ctaStrokeColor: Int = 0,
                                var nativeContainerPaddingPercent: Float = 0f)
}
