/*
 * Shows a settings screen for smart notifications and keeps its controls in sync with flags held
 * by AppManager. In onViewCreated, each control's image is first set from the stored flag or theme
 * number, and then click listeners are wired that write the new value back and redraw the control.
 * Turning the main switcher on, or picking a theme, calls showTestMessage. That method stops
 * SmartNotificationService, stores a test title and text in AppManager, and starts the service
 * again. onPause and the switch-off path both stop the service, and a native ad is loaded into the
 * ad frame only when a resource flag allows it.
 */
package com.startapp.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.startapp.R
import com.startapp.customComponents.ListOfAppsPopup
import com.startapp.helpers.AdHelperManager
import com.startapp.helpers.HelperManager
import com.startapp.models.AppManager
import com.startapp.services.SmartNotificationService

class SmartNotificationsFragment: Fragment() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_smart_notifications, container, false)
	}

	/**
	 * Each flag is read through a fresh AppManager.getInstance call, so the screen always reflects
	 * the stored values rather than a cached copy. Where a flag is false, the image is left as the
	 * layout inflated it.
	 */
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// turn on|off switcher
		if (AppManager.getInstance(context).smartNotificationSwitcher)
		{
			requireView().findViewById<ImageView>(R.id.imgViewSmartNotificationSwitcher)
				.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.pink_swicher_1_on))

			requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutSmartNotificationModes)
				.visibility = View.VISIBLE
		}
		else
		{
			requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutSmartNotificationModes)
				.visibility = View.GONE
		}

		requireView().findViewById<ImageView>(R.id.imgViewSmartNotificationSwitcher)
			.setOnClickListener(object : View.OnClickListener{
				override fun onClick(imgViewSmartNotificationSwitcherView: View?)
				{
					// When isCrazyTesterClickDetected returns true, the tap is ignored: no flag,
					// image or service changes.
					if (HelperManager.isCrazyTesterClickDetected())
					{
						// nothing
					}
					else if (AppManager.getInstance(context).smartNotificationSwitcher)
					{
						AppManager.getInstance(context).smartNotificationSwitcher = false
						requireView().findViewById<ImageView>(R.id.imgViewSmartNotificationSwitcher)
							.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.pink_swicher_1_off))
						// Switching off stops the service right away, so any running notification
						// service does not outlive the setting.
						context!!.stopService(Intent(context, SmartNotificationService::class.java))

						requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutSmartNotificationModes)
							.visibility = View.GONE
					}
					else
					{
						AppManager.getInstance(context).smartNotificationSwitcher = true
						requireView().findViewById<ImageView>(R.id.imgViewSmartNotificationSwitcher)
							.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.pink_swicher_1_on))

						requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutSmartNotificationModes)
							.visibility = View.VISIBLE

						// Switching on does not start the service directly; the test message path
						// starts it after storing its texts.
						showTestMessage()
					}
				}
			}
		)

		// enable for messages switcher
		if (AppManager.getInstance(context).smartNotificationEnableForMessagesSwitcher)
		{
			requireView().findViewById<ImageView>(R.id.imgViewEnableForMessagesSwitch)
				.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.pink_swicher_2_on))
		}

		requireView().findViewById<ImageView>(R.id.imgViewEnableForMessagesSwitch)
			.setOnClickListener(object : View.OnClickListener{
				override fun onClick(imgViewEnableForMessagesSwitchView: View?)
				{
					if (AppManager.getInstance(context).smartNotificationEnableForMessagesSwitcher)
					{
						AppManager.getInstance(context).smartNotificationEnableForMessagesSwitcher = false
						requireView().findViewById<ImageView>(R.id.imgViewEnableForMessagesSwitch)
							.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.pink_swicher_2_off))

					}
					else
					{
						AppManager.getInstance(context).smartNotificationEnableForMessagesSwitcher = true
						requireView().findViewById<ImageView>(R.id.imgViewEnableForMessagesSwitch)
							.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.pink_swicher_2_on))

					}
				}
			}
		)

		// enable for apps switcher
		if (AppManager.getInstance(context).smartNotificationEnableForAppsSwitcher)
		{
			requireView().findViewById<ImageView>(R.id.imgViewEnableForAppsSwitcher)
				.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.pink_swicher_2_on))
		}

		requireView().findViewById<ImageView>(R.id.imgViewEnableForAppsSwitcher)
			.setOnClickListener(object : View.OnClickListener{
				override fun onClick(imgViewEnableForAppsSwitcherView: View?)
				{
					if (AppManager.getInstance(context).smartNotificationEnableForAppsSwitcher)
					{
						AppManager.getInstance(context).smartNotificationEnableForAppsSwitcher = false
						requireView().findViewById<ImageView>(R.id.imgViewEnableForAppsSwitcher)
							.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.pink_swicher_2_off))
					}
					else
					{
						AppManager.getInstance(context).smartNotificationEnableForAppsSwitcher = true
						requireView().findViewById<ImageView>(R.id.imgViewEnableForAppsSwitcher)
							.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.pink_swicher_2_on))

						// show apps modal
						ListOfAppsPopup(context!! as Activity, AppManager.PickedModeForAppsPopup.SMART_NOTIFICATION)
							.show()
					}
				}
			}
		)

		// determine theme picked from saved notification nummberOfThemePicked property
		// so we can set it to appropriate checked imageView
		when (AppManager.getInstance(context).numberOfThemePicked)
		{
			// Only the values 1, 2 and 3 are matched. Any other stored number leaves all three
			// radio images as inflated, and no theme is shown as selected.
			1 -> {
				setSelectedImageView(1, requireView().findViewById<ImageView>(R.id.imgViewTheme1Switch))
			}
			2 -> {
				setSelectedImageView(2, requireView().findViewById<ImageView>(R.id.imgViewTheme2Switch))
			}
			3 -> {
				setSelectedImageView(3, requireView().findViewById(R.id.imgViewTheme3Switch))
			}
		}

		// The text labels, not the radio images, receive the taps. Each tap saves the choice and
		// previews it with a test notification.
		requireView().findViewById<TextView>(R.id.txtViewTheme1).setOnClickListener(object : View.OnClickListener{
			override fun onClick(txtViewTheme1View: View?)
			{
				setSelectedImageView(1, requireView().findViewById<ImageView>(R.id.imgViewTheme1Switch))
				showTestMessage()
			}
		})
		requireView().findViewById<TextView>(R.id.txtViewTheme2).setOnClickListener(object : View.OnClickListener{
			override fun onClick(txtViewTheme2View: View?)
			{
				setSelectedImageView(2, requireView().findViewById<ImageView>(R.id.imgViewTheme2Switch))
				showTestMessage()
			}
		})
		requireView().findViewById<TextView>(R.id.txtViewTheme3).setOnClickListener(object : View.OnClickListener{
			override fun onClick(txtViewTheme3View: View?)
			{
				setSelectedImageView(3, requireView().findViewById<ImageView>(R.id.imgViewTheme3Switch))
				showTestMessage()
			}
		})

		// native ad
		if (resources.getBoolean(R.bool.nativeSmartScreen)) {
			// When the resource flag is false, no request is made and the ad frame keeps its
			// layout visibility.
			refreshNativeAd(view)
		}
	}

	/**
	 * Resets all three radio images to unchecked, then checks the given one, so exactly one
	 * appears selected, and finally persists the number. For example, setSelectedImageView(2,
	 * theme2Image) leaves images 1 and 3 unchecked, checks image 2, and stores 2 as
	 * numberOfThemePicked.
	 */
	private fun setSelectedImageView(themeNumber: Int, selectedImageView: ImageView)
	{
		requireView().findViewById<ImageView>(R.id.imgViewTheme1Switch)
			.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.pink_radio_btn_not_checked))
		requireView().findViewById<ImageView>(R.id.imgViewTheme2Switch)
			.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.pink_radio_btn_not_checked))
		requireView().findViewById<ImageView>(R.id.imgViewTheme3Switch)
			.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.pink_radio_btn_not_checked))

		selectedImageView
			.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.pink_radio_btn_checked))

		AppManager.getInstance(context).numberOfThemePicked = themeNumber
	}
	private fun refreshNativeAd(view: View)
	{
		// The ad unit ID comes from a string resource, so each build flavour or resource set can
		// supply its own.
		val builder = AdLoader.Builder(context, getString(R.string.nativeSmartScreenID))
		builder.forUnifiedNativeAd(object : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener{
			override fun onUnifiedNativeAdLoaded(unifiedNativeAd: UnifiedNativeAd)
			{
				// This callback can arrive after the user has left the screen, which is why
				// populateNativeAd checks isAdded before touching resources.
				populateNativeAd(unifiedNativeAd, view)
			}
		})

		val adLoader = builder.withAdListener(object : AdListener()
		{
			// The view hidden here is the one captured from onViewCreated, not a fresh requireView
			// lookup.
			override fun onAdFailedToLoad(errorCode: Int)
			{
				// hide the ad frame when no ad could be loaded
				view.findViewById<RelativeLayout>(R.id.adFrame).visibility = View.GONE

				Log.i("Tessa", "onAdFailedToLoad")
			}
		}).build()

		val adRequest = AdRequest.Builder().build()
		adLoader.loadAd(adRequest)
	}

	/**
	 * The ad arrives typed as Any. Only a UnifiedNativeAd is rendered, and any other type is
	 * silently ignored.
	 */
	private fun populateNativeAd(nativeAd: Any, view: View)
	{
		// resources and requireActivity throw when the fragment is detached, so the whole body is
		// skipped in that case.
		if (this.isAdded)
		{
			// theme style without some properties you can override from resources
			val settings = AdHelperManager.NativeAdSettings()
			// override defaults
			settings.radiusEnabled = resources.getBoolean(R.bool.nativeSmartScreenCtaRadius)
			settings.strokeEnabled = resources.getBoolean(R.bool.nativeSmartScreenCtaStroke)
			// The colour fields receive resource IDs, not resolved colour values; AdHelperManager
			// is handed the IDs as they are.
			settings.ctaBgdColor = R.color.nativeSmartScreenCtaBgdColor
			settings.ctaTextColor = R.color.nativeSmartScreenCtaTextColor
			settings.titleColor = R.color.nativeSmartScreenTitleColor
			settings.ctaStrokeColor = R.color.nativeSmartScreenCtaStrokeColor
			settings.bgdColor = R.color.nativeSmartScreenBgdColor

			when (nativeAd)
			{
				is UnifiedNativeAd -> {
					AdHelperManager.populateNativeAd(
						requireActivity(),
						view.findViewById<RelativeLayout>(R.id.adFrame),
						settings,
						nativeAd
					)
				}
				else -> {
					// nothing
				}
			}
		}
	}

	private fun showTestMessage()
	{
		// Stopping first means the following startService creates the service anew, instead of
		// only delivering another start to a running instance.
		context!!.stopService(Intent(context, SmartNotificationService::class.java))

		AppManager.getInstance(context).notificationTitle = getString(R.string.test_mesage_title)
		AppManager.getInstance(context).notificationText = getString(R.string.test_message_content)
		// The package name is set to this app's own, so the test notification is attributed to the
		// app itself.
		AppManager.getInstance(context).notificationPackageName = context!!.packageName

		// start notification service
		context!!.startService(
			Intent(context, SmartNotificationService::class.java)
		)
	}

	override fun onPause()
	{
		// The service is stopped on every pause, even while the switcher stays on; it runs again
		// only after the next showTestMessage call.
		context!!.stopService(Intent(context, SmartNotificationService::class.java))

		super.onPause()
	}
}
