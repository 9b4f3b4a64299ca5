/*
 * Lets the user switch a rounded-screen feature on or off and tune its corner size, opacity and
 * color. Each choice is saved in the AppManager singleton and then applied through
 * updateRoundness, which stops EndlessService and starts it again. onViewCreated loads the saved
 * values into the views and attaches the listeners. The two sliders keep their value in fields
 * while dragging and save it only when released, and only if the switcher state is on. Otherwise
 * the switcher pulses and a toast appears. A native ad is loaded into adFrame when a boolean
 * resource allows it.
 */
package com.startapp.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.startapp.R
import com.startapp.customComponents.ColorPickerPopup
import com.startapp.helpers.AdHelperManager
import com.startapp.helpers.HelperManager
import com.startapp.models.AppManager
import com.startapp.services.EndlessService
import com.startapp.utils.Actions
import com.startapp.utils.ServiceState
import com.startapp.utils.getServiceState

class RoundScreenFragment : Fragment() {
    /**
     * Holds the size slider's value between onProgressChanged and onStopTrackingTouch. It is
     * written to AppManager only on release while the switcher state is on.
     */
    private var roundCornerSize = 0
    private var roundCornerOpacity = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_round_screen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs here rather than in onCreateView because setLayoutAndListeners uses requireView(),
        // which throws until onCreateView has returned the inflated view.
        setLayoutAndListeners()
        // The ad is requested only when the nativeRoundScreen boolean resource is true; otherwise
        // adFrame keeps its layout state.
        if(resources.getBoolean(R.bool.nativeRoundScreen)) {
            refreshNativeAd(view);
        }
    }

    private fun setLayoutAndListeners() {

        // The fields start from the saved values. Touching and releasing a slider without moving
        // it therefore saves the stored value again instead of 0.
        roundCornerSize = AppManager.getInstance(context).roundScreenSize
        roundCornerOpacity = AppManager.getInstance(context).roundScreenOpacity

        //Set round area color from where we left off
        requireView().findViewById<ImageView>(R.id.imgViewRoundScreenColor)
            .setColorFilter(AppManager.getInstance(context).roundScreenColor, PorterDuff.Mode.SRC_ATOP)

        //Set switcher image from where we left off
        if (AppManager.getInstance(context).roundScreenSwitcherState) {
            // The switcher drawable is chosen by name to match the saved on/off state.
            requireView().findViewById<ImageView>(R.id.switcherEnableRoundScreen)
                .setImageDrawable(HelperManager.getDrawableByName(context!!, "blue_swicher_2_on"))
        } else{
            requireView().findViewById<ImageView>(R.id.switcherEnableRoundScreen)
                .setImageDrawable(HelperManager.getDrawableByName(context!!, "blue_swicher_2_off"))
        }

        //Initialize the color preview from the saved color
        requireView().findViewById<ImageView>(R.id.imgViewRoundScreenColor)
            .setColorFilter(AppManager.getInstance(context).roundScreenColor, PorterDuff.Mode.SRC_ATOP)

        //Set listener for color picker
        requireView().findViewById<TextView>(R.id.txtViewRoundColor).setOnClickListener {

            // A new popup is built on every tap, but it is shown only when the switcher state is
            // on. The cast requires the fragment's context to be an Activity.
            val colorPickerPopup = ColorPickerPopup(context as Activity,
                object : ColorPickerPopup.AreYouSureInterface {
                    override fun onUserPickedColor(pickedColor: Int) {
                        requireView().findViewById<ImageView>(R.id.imgViewRoundScreenColor)
                            .setColorFilter(pickedColor, PorterDuff.Mode.SRC_ATOP)

                        // Unlike the sliders, a picked color is saved and applied at once, with no
                        // release step.
                        AppManager.getInstance(context).roundScreenColor = pickedColor
                        updateRoundness()
                    }
                })
            if (AppManager.getInstance(context).roundScreenSwitcherState) {
                colorPickerPopup.show()
            }
            else{
                pleaseEnableRoundScreen()
            }

        }

        requireView().findViewById<ImageView>(R.id.switcherEnableRoundScreen)
            .setOnClickListener {
                // toggleService runs only when HelperManager.isCrazyTesterClickDetected() returns
                // false; otherwise the tap does nothing.
                if(!HelperManager.isCrazyTesterClickDetected()){
                    toggleService()
                }
        }

        // Corner size ranges from 0 to 45.
        requireView().findViewById<SeekBar>(R.id.sizeSlider).max = 45
        // The progress is set before the listener is attached below, so this assignment does not
        // pass through onProgressChanged.
        requireView().findViewById<SeekBar>(R.id.sizeSlider).progress = AppManager.getInstance(context).roundScreenSize

        requireView().findViewById<SeekBar>(R.id.sizeSlider)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

                override fun onProgressChanged(seekBar: SeekBar?, size: Int, fromUser: Boolean) {
                    roundCornerSize = size
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                // Example: with the switcher off, dragging to 30 and releasing leaves the stored
                // size unchanged, pulses the switcher and shows the toast. The slider still shows
                // 30 until it is moved again.
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    if (AppManager.getInstance(context).roundScreenSwitcherState) {
                        AppManager.getInstance(context).roundScreenSize = roundCornerSize
                        updateRoundness()
                        } else {
                        pleaseEnableRoundScreen()
                    }
                }
            })

        // Opacity ranges from 0 to 255 and follows the same release-then-save pattern as the size
        // slider.
        requireView().findViewById<SeekBar>(R.id.opacitySlider).max = 255
        requireView().findViewById<SeekBar>(R.id.opacitySlider).progress = AppManager.getInstance(context).roundScreenOpacity
Log.i("AppDebug", "progress: " + AppManager.getInstance(context).roundScreenOpacity)
        requireView().findViewById<SeekBar>(R.id.opacitySlider)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

                override fun onProgressChanged(seekBar: SeekBar?, opacity: Int, fromUser: Boolean) {
                    roundCornerOpacity = opacity
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    if (AppManager.getInstance(context).roundScreenSwitcherState) {
                            AppManager.getInstance(context).roundScreenOpacity = roundCornerOpacity
                            updateRoundness()
                    } else {
                        pleaseEnableRoundScreen()
                    }
                }
            })
    }

    /**
     * Flips the saved switcher state, swaps the drawable to match, then sends STOP or START to the
     * service.
     */
    private fun toggleService() {
        if (AppManager.getInstance(context).roundScreenSwitcherState) {
            AppManager.getInstance(context).roundScreenSwitcherState = false
            requireView().findViewById<ImageView>(R.id.switcherEnableRoundScreen)
                .setImageDrawable(HelperManager.getDrawableByName(context!!, "blue_swicher_2_off"))
            actionOnService(Actions.STOP)
        } else {
            AppManager.getInstance(context).roundScreenSwitcherState = true
            requireView().findViewById<ImageView>(R.id.switcherEnableRoundScreen)
                .setImageDrawable(HelperManager.getDrawableByName(context!!, "blue_swicher_2_on"))
            actionOnService(Actions.START)
        }
    }

    private fun actionOnService(action: Actions) {
        // A STOP is skipped when the service already reports STOPPED. A START is never skipped, so
        // it always sends an intent.
        if (context!!.getServiceState() == ServiceState.STOPPED && action == Actions.STOP) return
        // The enum constant's name travels as the intent action.
        Intent(context, EndlessService::class.java).also {
            it.action = action.name
            if (action == Actions.STOP)
                context!!.stopService(it)
            else
                context!!.startService(it)
        }
    }

    /**
     * Restarts the service with a stop, then a start posted 50 ms later on the main looper. If the
     * service was already stopped, the stop is skipped but the start still runs, so this also
     * starts a stopped service.
     */
    internal fun updateRoundness() {
        actionOnService(Actions.STOP)
        Handler(Looper.getMainLooper()).postDelayed({
            actionOnService(Actions.START)
        }, 50)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Used when a setting changes while the feature is off: the switcher pulse points the user at
     * the control that enables it.
     */
    internal fun pleaseEnableRoundScreen() {
        playAnimationOfSwitcher()
        Toast.makeText(context, "Please enable round screen.", Toast.LENGTH_SHORT).show()
    }


    /**
     * Scales the switcher up from 1.0 to 1.3 on both axes over 600 ms, then back to 1.0 over 400
     * ms, about one second in total.
     */
    private fun playAnimationOfSwitcher() {
        val switcherSetAnim = AnimatorSet()
        val growAnimX = ObjectAnimator.ofFloat(
            requireView().findViewById<ImageView>(R.id.switcherEnableRoundScreen),
            View.SCALE_X,
            1.0f,
            1.3f
        )
        growAnimX.duration = 600

        val growAnimY = ObjectAnimator.ofFloat(
            requireView().findViewById<ImageView>(R.id.switcherEnableRoundScreen),
            View.SCALE_Y,
            1.0f,
            1.3f
        )
        growAnimY.duration = 600

        switcherSetAnim.playTogether(growAnimY, growAnimX)
        switcherSetAnim.start()
        // The listener is added right after start() in the same call, before any frame runs, so it
        // still receives the end of the grow phase. Only growAnimY is listened to because both
        // animators share the same 600 ms duration.
        growAnimY.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)

                val shrinkSetAnim = AnimatorSet()

                val shrinkAnimX = ObjectAnimator.ofFloat(
                    requireView().findViewById<ImageView>(R.id.switcherEnableRoundScreen),
                    View.SCALE_X,
                    1.3f,
                    1.0f
                )
                shrinkAnimX.duration = 400

                val shrinkAnimY = ObjectAnimator.ofFloat(
                    requireView().findViewById<ImageView>(R.id.switcherEnableRoundScreen),
                    View.SCALE_Y,
                    1.3f,
                    1.0f
                )
                shrinkAnimY.duration = 400

                shrinkSetAnim.playTogether(shrinkAnimY, shrinkAnimX)
                shrinkSetAnim.start()
            }
        })
    }

    private fun refreshNativeAd(view: View) {
        // The ad unit ID comes from the nativeRoundScreenID string resource.
        val builder = AdLoader.Builder(context, getString(R.string.nativeRoundScreenID))

        builder.forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener { ad ->
            populateNativeAd(ad, view)
        })

        val adLoader = builder.withAdListener(object : AdListener() {
            // On failure the whole ad frame is removed from the layout, so the screen shows no
            // empty space.
            override fun onAdFailedToLoad(errorCode: Int) {
                val frame: RelativeLayout = view.findViewById(R.id.adFrame)
                frame.visibility =
                    View.GONE
                Log.i("AppDebug", "onAdFailedToLoad")

            }
        }).build()
        val adRequest = AdRequest.Builder().build()
        adLoader.loadAd(adRequest)
    }

    private fun populateNativeAd(nativeAd: Any, view: View) {
        // The load callback can arrive after the fragment has left its activity. Without this
        // check, resources and requireActivity() below would throw.
        if (!isAdded) return
        val nativeAdSettings = AdHelperManager.NativeAdSettings()
        nativeAdSettings.radiusEnabled = resources.getBoolean(R.bool.nativeRoundScreenCtaRadius)
        nativeAdSettings.strokeEnabled = resources.getBoolean(R.bool.nativeRoundScreenCtaStroke)
        // These are color resource IDs, not resolved color values; the settings object receives
        // the IDs.
        nativeAdSettings.ctaBgdColor = R.color.nativeRoundScreenCtaBgdColor
        nativeAdSettings.ctaTextColor = R.color.nativeRoundScreenCtaTextColor
        nativeAdSettings.titleColor = R.color.nativeRoundScreenTitleColor
        nativeAdSettings.ctaStrokeColor = R.color.nativeRoundScreenCtaStrokeColor
        nativeAdSettings.bgdColor = R.color.nativeRoundScreenBgdColor

        // Only UnifiedNativeAd instances are rendered; any other object passed in is ignored.
        if (nativeAd is UnifiedNativeAd) {
            AdHelperManager.populateNativeAd(
                requireActivity(),
                view.findViewById(R.id.adFrame),
                nativeAdSettings,
                nativeAd
            )
        }
    }

}
