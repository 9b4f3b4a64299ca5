/*
 * Runs the start screen: onCreate sets up the purchase helpers, inflates the layout full screen,
 * wires the logo and menu icons, loads a banner ad and attaches a LoadingScreen to the
 * loadingScreenStart view. The lifecycle callbacks pause, resume and destroy the banner along with
 * the activity. When the nativeHomeScreen flag is set, onResume also asks for a native ad and
 * shows it in adFrame. On one device manufacturer, a dialog sends the user to the system's
 * protected-apps list, and a stored "protected" preference stops the dialog from showing again
 * once the user has acted on it.
 */
package com.startapp.activities

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast

import com.android.iap.libs.DialogUtils
import com.android.iap.libs.PurchaseUtils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.startapp.R
import com.startapp.helpers.AdHelperManager
import com.startapp.helpers.HelperManager
import com.startapp.helpers.feedback.RaterDialog
import com.startapp.helpers.share.ShareManager
import com.startapp.services.LoadingScreen
import com.startapp.utils.PreferencesManager
import kotlinx.android.synthetic.main.activity_home.*

class HomeActivity : Activity() {
    // Set at the end of onCreate; it is nullable, so the back and stop callbacks check it before
    // stopping the loading view.
    private var loadingScreen: LoadingScreen? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /*In-app purchase SDK initialisation*/
        PurchaseUtils.init(this)
        /*In-app purchase dialog alerts initialisation*/
        DialogUtils.showDialog(this)
        // The layout must be set before setLayoutAndListeners and adView run, because synthetic
        // references such as imgViewLogo and adView are looked up in this layout.
        setContentView(R.layout.activity_home)
        // Hides the status bar for this window by setting FLAG_FULLSCREEN under a mask of the same
        // flag.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setLayoutAndListeners()
        checkForProtectedApps()

        // The Mobile Ads SDK is initialised before the banner's first request; the request uses
        // default targeting.
        MobileAds.initialize(this)
        adView.loadAd(AdRequest.Builder().build())
        // The interface callback is empty, so the loading screen's end triggers nothing here; the
        // activity only stops it later.
        loadingScreen = LoadingScreen(this, findViewById<View>(R.id.loadingScreenStart), object : LoadingScreen.LoadingScreenInterface {
            override fun loadingHasFinished() {
                // nothing to do when the loading screen has finished
            }
        })
    }

    // The loading screen is stopped after the default back handling, and again in onStop, so it is
    // halted on every path away from the screen.
    override fun onBackPressed() {
        super.onBackPressed()
        if (loadingScreen != null) {
            loadingScreen?.stopAndHideLoading()
        }
    }

    override fun onStop() {
        super.onStop()
        if (loadingScreen != null) {
            loadingScreen?.stopAndHideLoading()
        }
    }

    /**
     * Set listeners for dynamically created items at run time
     */
    private fun setLayoutAndListeners() {
        // Starts the endless pulse on the logo before it gets its click handler.
        setPulseAnimation(imgViewLogo)
        imgViewLogo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@HomeActivity, PermissionsActivity::class.java)
                startActivity(intent)
            }
        })
        imgViewFeedback.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The feedback dialog opens only when HelperManager.isCrazyTesterClickDetected()
                // returns false; the feedback mail address comes from resources.
                if (!HelperManager.isCrazyTesterClickDetected()) {
                    RaterDialog(this@HomeActivity, null, 0.0f, 1, 4, resources.getString(R.string.feedbackMail), false).handleFeedback()
                }
            }
        })
        imgViewShareApp.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The shared text is the store listing link built from this app's package name: a
                // package "com.startapp" gives ".../details?id=com.startapp". The two other text
                // arguments are empty.
                ShareManager.getInstance().initShareManagerForSharingText(this@HomeActivity, "https://play.google.com/store/apps/details?id=" + packageName, "", "")
                ShareManager.getInstance().shareViaSocialNetworks()
            }
        })
        imgViewMoreApps.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!HelperManager.isCrazyTesterClickDetected()) {
                    sendUserToExploreMoreApp()
                }
            }
        })
        imgViewPrivacyPolicy.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!HelperManager.isCrazyTesterClickDetected()) {
                    HelperManager.openWebURL(this@HomeActivity, getString(R.string.privacyPolicyUrl))
                }
            }
        })
    }

    private fun sendUserToExploreMoreApp() {
        val marketIntent = Intent(Intent.ACTION_VIEW)
        marketIntent.setData(Uri.parse("market://search?q=pub:" + resources.getString(R.string.moreApps)))
        try {
            startActivity(marketIntent)
        } catch (e: Exception) {
            try {
                marketIntent.setData(Uri.parse("http://play.google.com/store/search?q=pub:" + resources.getString(R.string.moreApps)))
                startActivity(marketIntent)
            } catch (ex: Exception) {
                Toast.makeText(this, resources.getString(R.string.gp_error), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Set pulse animation on the given image view
     */
    private fun setPulseAnimation(imgViewToAnimate: ImageView) {
        // Only end values are given, so the scale animates from the view's current scale, normally
        // 1.0, up to 1.1. With REVERSE and INFINITE repeat, the logo grows by 10% over 1500 ms and
        // shrinks back over the next 1500 ms, without end.
        val scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.1f)
        val scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.1f)
        val animator = ObjectAnimator.ofPropertyValuesHolder(imgViewToAnimate, scaleX, scaleY)
        animator.duration = 1500
        animator.repeatCount = ObjectAnimator.INFINITE
        animator.repeatMode = ObjectAnimator.REVERSE
        animator.start()
    }

    override fun onPause() {
        // The banner is paused before the activity's own pause; onDestroy likewise destroys it
        // before super.
        adView.pause()
        super.onPause()
    }

    /**
     * Google Ad resume + refresh nativeAd holder when enabled
     */
    override fun onResume() {
        super.onResume()
        adView.resume()
        // This runs on every resume, so each return to the screen requests a new native ad while
        // the flag is true.
        if (resources.getBoolean(R.bool.nativeHomeScreen)) {
            refreshNativeAd()
        }
    }

    /**
     * Google Ad destroy
     */
    override fun onDestroy() {
        adView.destroy()
        super.onDestroy()
    }

    /**
     * Build the native Ad loader
     */
    private fun refreshNativeAd() {
        // The ad unit ID comes from resources. A loaded ad goes to populateNativeAd, and a failed
        // load sets adFrame to INVISIBLE, which keeps its layout space but shows nothing.
        val builder = AdLoader.Builder(this, getString(R.string.nativeHomeScreenID))
        builder.forUnifiedNativeAd { unifiedNativeAd -> // OnUnifiedNativeAdLoadedListener implementation.
            populateNativeAd(unifiedNativeAd)
        }
        val adLoader = builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                // hide the ad frame on failure
                adFrame.visibility = View.INVISIBLE
            }
        }).build()
        adLoader.loadAd(AdRequest.Builder().build())
    }

    /**
     * Populate native ad with object required
     *
     * @param nativeAd google ad object used to populate frame with information
     */
    private fun populateNativeAd(nativeAd: Any) {
        // get settings to be applied
        val nativeAdSettings: AdHelperManager.NativeAdSettings = AdHelperManager.NativeAdSettings()
        // rounded corners for the cta
        nativeAdSettings.radiusEnabled = resources.getBoolean(R.bool.nativeHomeScreenCtaRadius)
        // add stroke to the cta
        nativeAdSettings.strokeEnabled = resources.getBoolean(R.bool.nativeHomeScreenCtaStroke)
        // color
        nativeAdSettings.ctaBgdColor = R.color.nativeHomeScreenCtaBgdColor
        // These colour fields hold resource IDs, not resolved colour values; AdHelperManager is
        // handed the IDs.
        nativeAdSettings.ctaTextColor = R.color.nativeHomeScreenCtaTextColor
        nativeAdSettings.titleColor = R.color.nativeHomeScreenTitleColor
        nativeAdSettings.ctaStrokeColor = R.color.nativeHomeScreenCtaStrokeColor
        nativeAdSettings.bgdColor = R.color.nativeHomeScreenBgdColor
        // Only a UnifiedNativeAd is drawn into adFrame; any other object passed in leaves the
        // frame unchanged.
        if (nativeAd is UnifiedNativeAd) {
            AdHelperManager.populateNativeAd(this, adFrame, nativeAdSettings, nativeAd, false)
        }
    }

    // Shows the protected-apps dialog at most until the user presses one of its buttons.
    private fun checkForProtectedApps() {
        val manufacturer = Build.MANUFACTURER
        // The manufacturer string is compared without regard to case, so any capitalisation
        // matches.
        if ("huawei".equals(manufacturer, ignoreCase = true)) {
            // make sure this will run just once
            if (!PreferencesManager.getInstance(this).getPref().getBoolean("protected", false)) {
                // The "protected" preference is written only in the button handler. If the user
                // dismisses the dialog another way, the flag stays false and the dialog appears
                // again on the next onCreate.
                val dialogBuilder = AlertDialog.Builder(this)
                // The app name is put into the placeholder of the dialog body string.
                val msg = String.format(getString(R.string.txtProtectedAppsDialogBody), getString(R.string.app_name))
                dialogBuilder.setTitle(R.string.txtProtectedAppsDialogTitle)
                        .setMessage(msg)
                        .setPositiveButton(R.string.txtProtectedAppsShowList, object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface?, i: Int) {
                                val intent = Intent()
                                // Targets a specific system activity by package and class name; if
                                // that activity is not on the device, startActivity throws and the
                                // catch branch runs.
                                intent.setComponent(ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"))
                                try {
                                    startActivity(intent)
                                    // mark the dialog to show only one time
                                    PreferencesManager.getInstance(this@HomeActivity).getPref().edit().putBoolean("protected", true).commit()
                                    // The long toast tells the user to look for this app by name
                                    // in the list that just opened.
                                    Toast.makeText(this@HomeActivity, String.format(getString(R.string.txtProtectedAppsFindAppInList), getString(R.string.app_name)), Toast.LENGTH_LONG).show()
                                } catch (e: Exception) {
                                    // The app name fills both placeholders of the error string.
                                    // The same builder is then reused, so its title, message and
                                    // positive button are replaced before a second dialog is
                                    // shown. The flag is stored here as well, so a failed launch
                                    // also ends the prompts.
                                    val errorMsg = String.format(getString(R.string.txtProtectedAppsError), getString(R.string.app_name), getString(R.string.app_name))
                                    dialogBuilder.setTitle(R.string.txtProtectedAppsDialogTitle)
                                            .setMessage(errorMsg)
                                            .setPositiveButton("OK", object : DialogInterface.OnClickListener {
                                                override fun onClick(dialogInterface: DialogInterface?, i: Int) {
                                                    // nothing to do
                                                }
                                            })
                                            .create().show()
                                    // mark the dialog as showed
                                    PreferencesManager.getInstance(this@HomeActivity).getPref().edit().putBoolean("protected", true).commit()
                                }
                            }
                        })
                        .create().show()
            }
        }
    }
}
