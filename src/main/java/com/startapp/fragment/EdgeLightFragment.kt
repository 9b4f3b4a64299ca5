/*
 * Builds the edge-light settings screen and keeps it in step with the AppManager singleton. Each
 * switch and slider takes its starting state from AppManager and writes changes back there. Most
 * appearance changes then restart EdgeLightService so the running preview shows the new values.
 * Most appearance controls refuse to change while the master edge-light switch is off: they pulse
 * that switch, show a toast, and sliders snap back to the stored value. Slider values are held in
 * fields while dragging and saved only on release, and onStop stops the preview service.
 */
package com.startapp.fragment

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.startapp.R
import com.startapp.activities.ContactLightsActivity
import com.startapp.customComponents.EdgeLightLayout
import com.startapp.customComponents.ListOfAppsPopup
import com.startapp.helpers.AdHelperManager
import com.startapp.helpers.HelperManager
import com.startapp.models.AppManager
import com.startapp.services.EdgeLightService
import me.grantland.widget.AutofitTextView

/**
 * Persistent settings live in AppManager; the fields below are scratch values for the sliders plus
 * handles used when the preview is taken down.
 */
class EdgeLightFragment : Fragment() {

    /**
     * Size in stored units, held until a drag ends with the edge light on. Each slider's progress
     * is set before its listener is attached, so these initial values stay until the slider first
     * reports a change.
     */
    private var edgeLightSize = 30
    /**
     * Raw sticker-frequency slider position in 0..100, not the stored frequency; the stored value
     * is derived from it only on release.
     */
    private var themeFrequency = 30
    /**
     * Radius slider position, saved with no offset; the slider runs 0..30.
     */
    private var radiusSize = 153
    /**
     * Opacity in stored units, slider position plus 100, so 100..255; for example position 55
     * gives 155.
     */
    private var edgeOpacity = 255
    /**
     * Speed slider position, saved with no offset; the slider runs 0..155.
     */
    private var edgeSpeed = 100
    /**
     * Taken from the activity when the listeners are wired; turnOffEdgePreview removes the overlay
     * view through it.
     */
    var windowManager: WindowManager? = null
    /**
     * A null value means this fragment holds no overlay, and turnOffEdgePreview then skips the
     * removal.
     */
    var edgeLightLayout: EdgeLightLayout? = null
    /**
     * Cancelled every time the preview is turned off.
     */
    var counterTimer: CountDownTimer? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates without attaching to the container, because the fragment machinery adds the
        // returned view itself.
        return inflater.inflate(R.layout.fragment_edge_light, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here and not in onCreateView because every step looks up its control through
        // requireView(), which needs the view to exist.
        setLayoutAndListeners()
        // The ad is requested only when the nativeEdgeScreen boolean resource is true; otherwise
        // the ad frame is left as the layout defines it.
        if (resources.getBoolean(R.bool.nativeEdgeScreen)) refreshNativeAd(view)
    }

    /**
     * Wires every control. Each click handler reads the current flag from AppManager at click time
     * rather than caching it, so the image and the stored value stay in step even if another
     * screen changed the setting.
     */
    private fun setLayoutAndListeners() {
        windowManager = activity?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // The master switch sets both its own image and whether the modes panel is shown, on for
        // VISIBLE and off for GONE.
        if (AppManager.getInstance(context).getEdgeLightSwitcherState()) {
            requireView().findViewById<ImageView>(R.id.imgViewEnableEdgeLight).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.blue_swicher_1_on))
            requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutEdgeLightModes).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.imgViewEnableEdgeLight).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.blue_swicher_1_off))
            requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutEdgeLightModes).visibility = View.GONE
        }
        // For these three mode switches only the on image is set; when a flag is off, the image
        // from the layout stays.
        if (AppManager.getInstance(context).getEdgeLightNormalMode()) {
            requireView().findViewById<ImageView>(R.id.imgViewNormalModeSwitch).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.blue_swicher_2_on))
        }
        if (AppManager.getInstance(context).getEdgeLightSilentMode()) {
            requireView().findViewById<ImageView>(R.id.imgViewTheme2Switch).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.blue_swicher_2_on))
        }
        if (AppManager.getInstance(context).getEdgeLightVibrateMode()) {
            requireView().findViewById<ImageView>(R.id.imgViewTheme1Switch).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.blue_swicher_2_on))
        }

        // The three mode toggles flip their flag and image without checking the master switch and
        // without restarting the preview.
        requireView().findViewById<ImageView>(R.id.imgViewTheme1Switch).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (AppManager.getInstance(context).getEdgeLightVibrateMode()) {
                    AppManager.getInstance(context).setEdgeLightVibrateMode(false)
                    requireView().findViewById<ImageView>(R.id.imgViewTheme1Switch).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.blue_swicher_2_off))
                } else {
                    requireView().findViewById<ImageView>(R.id.imgViewTheme1Switch).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.blue_swicher_2_on))
                    AppManager.getInstance(context).setEdgeLightVibrateMode(true)
                }
            }
        })

        requireView().findViewById<ImageView>(R.id.imgViewNormalModeSwitch).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (AppManager.getInstance(context).getEdgeLightNormalMode()) {
                    AppManager.getInstance(context).setEdgeLightNormalMode(false)
                    requireView().findViewById<ImageView>(R.id.imgViewNormalModeSwitch).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.blue_swicher_2_off))
                } else {
                    requireView().findViewById<ImageView>(R.id.imgViewNormalModeSwitch).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.blue_swicher_2_on))
                    AppManager.getInstance(context).setEdgeLightNormalMode(true)
                }
            }

        })
        requireView().findViewById<ImageView>(R.id.imgViewTheme2Switch).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (AppManager.getInstance(context).getEdgeLightSilentMode()) {
                    AppManager.getInstance(context).setEdgeLightSilentMode(false)
                    requireView().findViewById<ImageView>(R.id.imgViewTheme2Switch).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.blue_swicher_2_off))
                } else {
                    requireView().findViewById<ImageView>(R.id.imgViewTheme2Switch).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.blue_swicher_2_on))
                    AppManager.getInstance(context).setEdgeLightSilentMode(true)
                }
            }

        })
        // The master toggle does nothing while HelperManager.isCrazyTesterClickDetected() returns
        // true. Turning it off hides the modes panel and stops the preview; turning it on shows
        // the panel and restarts the service.
        requireView().findViewById<ImageView>(R.id.imgViewEnableEdgeLight).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!HelperManager.isCrazyTesterClickDetected()) {
                    if (AppManager.getInstance(context).getEdgeLightSwitcherState()) {
                        AppManager.getInstance(context).setEdgeLightSwitcherState(false)
                        // The images here are looked up by resource name through HelperManager,
                        // while the other switches use R.drawable ids directly.
                        requireView().findViewById<ImageView>(R.id.imgViewEnableEdgeLight).setImageDrawable(HelperManager.getDrawableByName(context!!, "blue_swicher_1_off"))
                        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutEdgeLightModes).visibility = View.GONE
                        turnOffEdgePreview()
                    } else {
                        AppManager.getInstance(context).setEdgeLightSwitcherState(true)
                        requireView().findViewById<ImageView>(R.id.imgViewEnableEdgeLight).setImageDrawable(HelperManager.getDrawableByName(context!!, "blue_swicher_1_on"))
                        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutEdgeLightModes).visibility = View.VISIBLE
                        createEdgeLayoutForAPreview()
                    }
                }
            }
        })
        // As with the mode switches, only the on image is applied at setup.
        if (AppManager.getInstance(context).getThemeStickerSwitcherState()) {
            requireView().findViewById<ImageView>(R.id.imgViewThemeStickerSwitcher).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.blue_swicher_2_on))
        }
        // Turning the sticker off is always allowed and restarts the preview. Turning it on needs
        // the master switch on; otherwise the hint is shown and neither the flag nor the image
        // changes.
        requireView().findViewById<ImageView>(R.id.imgViewThemeStickerSwitcher).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (AppManager.getInstance(context).getThemeStickerSwitcherState()) {
                    requireView().findViewById<ImageView>(R.id.imgViewThemeStickerSwitcher).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.blue_swicher_2_off))
                    AppManager.getInstance(context).setThemeStickerSwitcherState(false)
                    createEdgeLayoutForAPreview()

                } else {
                    if (AppManager.getInstance(context).getEdgeLightSwitcherState()) {
                        requireView().findViewById<ImageView>(R.id.imgViewThemeStickerSwitcher).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.blue_swicher_2_on))
                        AppManager.getInstance(context).setThemeStickerSwitcherState(true)
                        createEdgeLayoutForAPreview()
                    } else {
                        pleaseEnableEdgeLight()
                    }

                }
            }

        })


        // With colour mixing on, the second-colour row is made visible: its image, label, button
        // and button border.
        if (AppManager.getInstance(context).getColorMixSwitcherState()) {
            requireView().findViewById<ImageView>(R.id.imgViewMixColors).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.blue_swicher_2_on))
            requireView().findViewById<ImageView>(R.id.imgViewColorTwo).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.txtViewColorTwo).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.imgViewColorTwoButton).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.imgViewColorTwoButtonBorder).visibility = View.VISIBLE
        }
        // Same rule as the sticker switch: off is always allowed, and on needs the master switch.
        // Both ways the four second-colour views follow the flag before the preview restarts.
        requireView().findViewById<ImageView>(R.id.imgViewMixColors).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (AppManager.getInstance(context).getColorMixSwitcherState()) {
                    AppManager.getInstance(context).setColorMixSwitcherState(false)
                    requireView().findViewById<ImageView>(R.id.imgViewMixColors).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.blue_swicher_2_off))
                    requireView().findViewById<ImageView>(R.id.imgViewColorTwo).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.txtViewColorTwo).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.imgViewColorTwoButton).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.imgViewColorTwoButtonBorder).visibility = View.GONE
                    createEdgeLayoutForAPreview()

                } else {
                    if (AppManager.getInstance(context).getEdgeLightSwitcherState()) {
                        requireView().findViewById<ImageView>(R.id.imgViewMixColors).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.blue_swicher_2_on))
                        AppManager.getInstance(context).setColorMixSwitcherState(true)
                        requireView().findViewById<ImageView>(R.id.imgViewColorTwo).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.txtViewColorTwo).visibility = View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.imgViewColorTwoButton).visibility = View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.imgViewColorTwoButtonBorder).visibility = View.VISIBLE
                        createEdgeLayoutForAPreview()
                    } else {
                        pleaseEnableEdgeLight()
                    }
                }
            }
        })
        // Opens ContactLightsActivity only while the edge light is enabled; otherwise the master
        // switch is pulsed instead.
        requireView().findViewById<ImageView>(R.id.imgViewContactLightsArrow).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (AppManager.getInstance(context).getEdgeLightSwitcherState()) {
                    val intent = Intent(context, ContactLightsActivity::class.java)
                    startActivity(intent)
                } else {
                    pleaseEnableEdgeLight()
                }
            }
        })
        // Tints the swatch with the stored colour. SRC_ATOP paints the colour only where the image
        // already has pixels, so the swatch keeps its shape.
        requireView().findViewById<ImageView>(R.id.imgViewOneColorButton).setColorFilter(AppManager.getInstance(context).getEdgeLightOneColor(), PorterDuff.Mode.SRC_ATOP)
        // The colour and sticker pickers are handled by listener classes that are each given this
        // fragment.
        requireView().findViewById<TextView>(R.id.txtViewOneColor).setOnClickListener(OneColorClickListener(this))

        requireView().findViewById<ImageView>(R.id.imgViewColorTwoButton).setColorFilter(AppManager.getInstance(context).getEdgeLightColorTwo(), PorterDuff.Mode.SRC_ATOP)
        requireView().findViewById<TextView>(R.id.txtViewColorTwo).setOnClickListener(ColorTwoClickListener(this))
        // Shows the stored sticker by looking up the drawable whose name AppManager keeps.
        requireView().findViewById<ImageView>(R.id.imgViewChosenSticker).setImageDrawable(HelperManager.getDrawableByName(context!!, AppManager.getInstance(context).getThemeStickerName()))
        requireView().findViewById<TextView>(R.id.txtViewChooseTheSticker).setOnClickListener(PickStickerClickListener(this))
        // The calls, messages and apps toggles below flip their flag without checking the master
        // switch and without restarting the preview.
        if (AppManager.getInstance(context).getEdgeLightSwitcherEnableForCallsState()) {
            requireView().findViewById<ImageView>(R.id.imgViewEnableForCallsSwitch).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.blue_swicher_2_on))
        }
        requireView().findViewById<ImageView>(R.id.imgViewEnableForCallsSwitch).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (AppManager.getInstance(context).getEdgeLightSwitcherEnableForCallsState()) {
                    AppManager.getInstance(context).setEdgeLightSwitcherEnableForCallsState(false)
                    requireView().findViewById<ImageView>(R.id.imgViewEnableForCallsSwitch).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.blue_swicher_2_off))
                } else {
                    AppManager.getInstance(context).setEdgeLightSwitcherEnableForCallsState(true)
                    requireView().findViewById<ImageView>(R.id.imgViewEnableForCallsSwitch).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.blue_swicher_2_on))

                }
            }
        })
        if (AppManager.getInstance(context).getEdgeLightSwitcherEnableForMessagesState()) {
            requireView().findViewById<ImageView>(R.id.imgViewEnableForMessagesSwitch).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.blue_swicher_2_on))
        }
        requireView().findViewById<ImageView>(R.id.imgViewEnableForMessagesSwitch).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (AppManager.getInstance(context).getEdgeLightSwitcherEnableForMessagesState()) {
                    AppManager.getInstance(context).setEdgeLightSwitcherEnableForMessagesState(false)
                    requireView().findViewById<ImageView>(R.id.imgViewEnableForMessagesSwitch).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.blue_swicher_2_off))
                } else {
                    AppManager.getInstance(context).setEdgeLightSwitcherEnableForMessagesState(true)
                    requireView().findViewById<ImageView>(R.id.imgViewEnableForMessagesSwitch).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.blue_swicher_2_on))

                }
            }
        })
        if (AppManager.getInstance(context).getEdgeLightSwitcherEnableForAppsState()) {
            requireView().findViewById<ImageView>(R.id.imgViewEnableForAppsSwitcher).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.blue_swicher_2_on))
        }
        requireView().findViewById<ImageView>(R.id.imgViewEnableForAppsSwitcher).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (AppManager.getInstance(context).getEdgeLightSwitcherEnableForAppsState()) {
                    AppManager.getInstance(context).setEdgeLightSwitcherEnableForAppsState(false)
                    requireView().findViewById<ImageView>(R.id.imgViewEnableForAppsSwitcher).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.blue_swicher_2_off))
                } else {
                    AppManager.getInstance(context).setEdgeLightSwitcherEnableForAppsState(true)
                    requireView().findViewById<ImageView>(R.id.imgViewEnableForAppsSwitcher).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.blue_swicher_2_on))
                    // Only the off-to-on change opens the app list popup, in EDGE mode. The cast
                    // requires the fragment's context to be an Activity.
                    ListOfAppsPopup(context!! as Activity, AppManager.PickedModeForAppsPopup.EDGE).show()
                }
            }
        })
        // A max of 100 keeps 100 - position within 0..100. For example, slider 30 stores 70, and
        // slider 0 stores 100; the slider shows 100 - the stored frequency.
        requireView().findViewById<SeekBar>(R.id.stickerFrequencySlider).max = 100
        // Example: a stored frequency of 70 puts the thumb at position 30.
        requireView().findViewById<SeekBar>(R.id.stickerFrequencySlider).progress = 100 - AppManager.getInstance(context).getThemeStickerFrequency()
        requireView().findViewById<SeekBar>(R.id.stickerFrequencySlider).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                themeFrequency = progress
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Saving needs both the master switch and the sticker switch on. When it is
                // refused, the master-switch hint takes priority over the sticker hint, and the
                // slider returns to the stored value.
                if (AppManager.getInstance(context).getThemeStickerSwitcherState() && AppManager.getInstance(context).getEdgeLightSwitcherState()) {
                    // the stored frequency is the inverse of the slider position
                    AppManager.getInstance(context).setThemeStickerFrequency(100 - themeFrequency)
                    createEdgeLayoutForAPreview()
                } else {
                    if (!AppManager.getInstance(context).getEdgeLightSwitcherState()) {
                        pleaseEnableEdgeLight()
                    } else if (!AppManager.getInstance(context).getThemeStickerSwitcherState()) {
                        pleaseEnableThemeSwitch()
                    }
                    requireView().findViewById<SeekBar>(R.id.stickerFrequencySlider).progress = 100 - AppManager.getInstance(context).getThemeStickerFrequency()
                }
            }

        })
        requireView().findViewById<SeekBar>(R.id.sizeSlider).max = 90
        requireView().findViewById<SeekBar>(R.id.sizeSlider).progress = AppManager.getInstance(context).getEdgeLightSize() - 20
        requireView().findViewById<SeekBar>(R.id.sizeSlider).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Every progress change overwrites edgeLightSize, including the programmatic one from
            // a refused release, because fromUser is not checked. The value is the slider position
            // plus 20: the 0..90 range gives 20..110, so position 10 gives 30, and the slider is
            // set back at the stored size minus 20.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                edgeLightSize = progress + 20
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // A release saves the size and restarts the preview only while the edge light is
                // on.
                if (AppManager.getInstance(context).getEdgeLightSwitcherState()) {
                    AppManager.getInstance(context).setEdgeLightSize(edgeLightSize)
                    createEdgeLayoutForAPreview()
                } else {
                    pleaseEnableEdgeLight()
                    // Puts the slider back at the stored size's position when the edge light is off.
                    requireView().findViewById<SeekBar>(R.id.sizeSlider).progress = AppManager.getInstance(context).getEdgeLightSize() - 20
                }
            }

        })

        // Radius is shown and stored with no offset, so a stored 12 puts the thumb at 12 of 30.
        requireView().findViewById<SeekBar>(R.id.radiusSlider).max = 30
        requireView().findViewById<SeekBar>(R.id.radiusSlider).progress = AppManager.getInstance(context).getEdgeLightRadius()
        requireView().findViewById<SeekBar>(R.id.radiusSlider).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                radiusSize = progress
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (AppManager.getInstance(context).getEdgeLightSwitcherState()) {
                    AppManager.getInstance(context).setEdgeLightRadius(radiusSize)
                    createEdgeLayoutForAPreview()
                } else {
                    pleaseEnableEdgeLight()
                    // A refused release puts the thumb back on the stored radius, so the slider
                    // never shows an unsaved value.
                    requireView().findViewById<SeekBar>(R.id.radiusSlider).progress = AppManager.getInstance(context).getEdgeLightRadius()
                }
            }

        })

        // Opacity stored as 100..255 maps to slider positions 0..155. For example a stored 255
        // puts the thumb at 155, the far end, and a stored 100 puts it at 0.
        requireView().findViewById<SeekBar>(R.id.opacitySlider).max = 155
        requireView().findViewById<SeekBar>(R.id.opacitySlider).progress = AppManager.getInstance(context).getEdgeLightOpacity() - 100
        requireView().findViewById<SeekBar>(R.id.opacitySlider).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                edgeOpacity = progress + 100
            }



            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (AppManager.getInstance(context).getEdgeLightSwitcherState()) {
                    AppManager.getInstance(context).setEdgeLightOpacity(edgeOpacity)
                    createEdgeLayoutForAPreview()
                } else {
                    pleaseEnableEdgeLight()
                    // Setting progress here also fires onProgressChanged, so edgeOpacity is reset
                    // to the stored value.
                    requireView().findViewById<SeekBar>(R.id.opacitySlider).progress = AppManager.getInstance(context).getEdgeLightOpacity() - 100
                }
            }

        })
        // Speed has no offset: the stored value is the thumb position on the 0..155 slider.
        requireView().findViewById<SeekBar>(R.id.speedSlider).max = 155
        requireView().findViewById<SeekBar>(R.id.speedSlider).progress = AppManager.getInstance(context).getEdgeLightSpeed()
        requireView().findViewById<SeekBar>(R.id.speedSlider).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                edgeSpeed = progress
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (AppManager.getInstance(context).getEdgeLightSwitcherState()) {
                    AppManager.getInstance(context).setEdgeLightSpeed(edgeSpeed)
                    createEdgeLayoutForAPreview()
                } else {
                    pleaseEnableEdgeLight()
                    requireView().findViewById<SeekBar>(R.id.speedSlider).progress = AppManager.getInstance(context).getEdgeLightSpeed()
                }
            }

        })
        // Highlights the stored effect. A value other than these four strings leaves all four
        // labels with the styling from the layout.
        when (AppManager.getInstance(context).getEffectStyle()) {
            "BLINKING" -> setAllEffectsDeselected(requireView().findViewById(R.id.txtViewBlinking))
            "PULSATING" -> setAllEffectsDeselected(requireView().findViewById(R.id.txtViewPulsating))
            "ROTATING" -> setAllEffectsDeselected(requireView().findViewById(R.id.txtViewRotating))
            "FLASHING" -> setAllEffectsDeselected(requireView().findViewById(R.id.txtViewFlashing))

        }
        // Each effect label saves its style name only when it differs from the stored one, so
        // tapping the current effect does not restart the preview. The order is: save, restart the
        // service, then restyle the labels.
        requireView().findViewById<AutofitTextView>(R.id.txtViewBlinking).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (AppManager.getInstance(context).getEdgeLightSwitcherState()) {
                    if (AppManager.getInstance(context).getEffectStyle() != "BLINKING") {
                        AppManager.getInstance(context).setEffectStyle("BLINKING")
                        createEdgeLayoutForAPreview()
                        setAllEffectsDeselected(requireView().findViewById<AutofitTextView>(R.id.txtViewBlinking))
                    }
                } else {
                    pleaseEnableEdgeLight()
                }
            }

        })
        requireView().findViewById<AutofitTextView>(R.id.txtViewFlashing).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (AppManager.getInstance(context).getEdgeLightSwitcherState()) {
                    if (AppManager.getInstance(context).getEffectStyle() != "FLASHING") {
                        AppManager.getInstance(context).setEffectStyle("FLASHING")
                        createEdgeLayoutForAPreview()
                        setAllEffectsDeselected(requireView().findViewById<AutofitTextView>(R.id.txtViewFlashing))
                    }
                } else {
                    pleaseEnableEdgeLight()
                }
            }

        })
        requireView().findViewById<AutofitTextView>(R.id.txtViewPulsating).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (AppManager.getInstance(context).getEdgeLightSwitcherState()) {
                    if (AppManager.getInstance(context).getEffectStyle() != "PULSATING") {
                        AppManager.getInstance(context).setEffectStyle("PULSATING")
                        createEdgeLayoutForAPreview()
                        setAllEffectsDeselected(requireView().findViewById<AutofitTextView>(R.id.txtViewPulsating))
                    }
                } else {
                    pleaseEnableEdgeLight()
                }
            }
        })
        requireView().findViewById<AutofitTextView>(R.id.txtViewRotating).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (AppManager.getInstance(context).getEdgeLightSwitcherState()) {
                    if (AppManager.getInstance(context).getEffectStyle() != "ROTATING") {
                        AppManager.getInstance(context).setEffectStyle("ROTATING")
                        createEdgeLayoutForAPreview()
                        setAllEffectsDeselected(requireView().findViewById<AutofitTextView>(R.id.txtViewRotating))
                    }
                } else {
                    pleaseEnableEdgeLight()
                }
            }

        })
    }

    /**
     * Resets all four effect labels to the unselected background and text colour, then styles only
     * the given label as selected, so exactly one label looks chosen after each call.
     */
    private fun setAllEffectsDeselected(txtViewEnable: TextView) {
        requireView().findViewById<AutofitTextView>(R.id.txtViewBlinking).setBackgroundResource(R.drawable.white_effect_style_selector)
        requireView().findViewById<AutofitTextView>(R.id.txtViewPulsating).setBackgroundResource(R.drawable.white_effect_style_selector)
        requireView().findViewById<AutofitTextView>(R.id.txtViewRotating).setBackgroundResource(R.drawable.white_effect_style_selector)
        requireView().findViewById<AutofitTextView>(R.id.txtViewFlashing).setBackgroundResource(R.drawable.white_effect_style_selector)
        requireView().findViewById<AutofitTextView>(R.id.txtViewBlinking).setTextColor(ContextCompat.getColor(context!!, R.color.effect_style_text_not_selected))
        requireView().findViewById<AutofitTextView>(R.id.txtViewPulsating).setTextColor(ContextCompat.getColor(context!!, R.color.effect_style_text_not_selected))
        requireView().findViewById<AutofitTextView>(R.id.txtViewRotating).setTextColor(ContextCompat.getColor(context!!, R.color.effect_style_text_not_selected))
        requireView().findViewById<AutofitTextView>(R.id.txtViewFlashing).setTextColor(ContextCompat.getColor(context!!, R.color.effect_style_text_not_selected))
        txtViewEnable.setBackgroundResource(R.drawable.effect_style_selector)
        txtViewEnable.setTextColor(ContextCompat.getColor(context!!, R.color.effect_style_text_selected))
    }

    /**
     * Pulses the master switch to draw the eye to it and shows a short toast; it changes no
     * setting.
     */
    public fun pleaseEnableEdgeLight() {
        val edgeSwitcher = requireView().findViewById<ImageView>(R.id.imgViewEnableEdgeLight)
        playAnimationOfSwitcher(edgeSwitcher)
        Toast.makeText(context, "Please enable edge light.", Toast.LENGTH_SHORT).show()
    }

    /**
     * Same hint for the sticker switch; it is used only when the master switch is already on.
     */
    public fun pleaseEnableThemeSwitch() {
        val themeSwitcher = requireView().findViewById<ImageView>(R.id.imgViewThemeStickerSwitcher)
        playAnimationOfSwitcher(themeSwitcher)
        Toast.makeText(context, "Please enable theme sticker.", Toast.LENGTH_SHORT).show()
    }

    /**
     * Scales the given switch from 1 to 1.3 on both axes together over 600 ms.
     */
    private fun playAnimationOfSwitcher(view: ImageView) {
        val animation: AnimatorSet = AnimatorSet()
        val scaleUpX: ObjectAnimator = ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 1.3f)
        scaleUpX.duration = 600
        val scaleUpY: ObjectAnimator = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 1.3f)
        scaleUpY.duration = 600

        animation.playTogether(scaleUpY, scaleUpX)
        animation.start()

        // The listener is built with the same view and is attached to the Y animator only.
        scaleUpY.addListener(SwitcherAnimationListener(view))


    }



    /**
     * Takes the preview down before the fragment stops, so leaving the screen also stops the
     * service.
     */
    override fun onStop() {
        turnOffEdgePreview()
        super.onStop()
    }


    /**
     * Marks the coming run as a notification-style preview in AppManager before the service is
     * restarted.
     */
    public fun createEdgeLayoutForAPreview() {
        AppManager.getInstance(context).setIsThisANotification(true)
        // restart the service so it picks up the current settings
        context?.stopService(Intent(context, EdgeLightService::class.java))
        // The start is posted 100 ms after the stop instead of right away. If the fragment has
        // lost its context by then, context is null and no service is started.
        Handler(Looper.getMainLooper()).postDelayed({
            context?.startService(Intent(context, EdgeLightService::class.java))
        },100)
    }

    /**
     * Returns the full display size as [width, height]. getRealSize gives the whole screen,
     * including areas used by system bars.
     */
    private fun getScreenWidthAndHeight(): IntArray {
        val windowManager = activity?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val point = Point()
        display.getRealSize(point)
        return intArrayOf(point.x, point.y)
    }

    /**
     * Removes the overlay only if one is held. It then clears the reference, so a second call
     * skips the removal, and it cancels any running timer. The preview service is stopped too,
     * which takes its overlay off.
     */
    private fun turnOffEdgePreview() {
        if (edgeLightLayout != null) {
            windowManager?.removeViewImmediate(edgeLightLayout)
            edgeLightLayout = null
        }
        counterTimer?.cancel()
        context?.stopService(Intent(context, EdgeLightService::class.java))
    }

    private fun refreshNativeAd(view: View) {
        // The ad unit id comes from the nativeEdgeScreenID string resource.
        val builder = AdLoader.Builder(context, getString(R.string.nativeEdgeScreenID))
        // A loaded unified native ad goes to populateNativeAd with the fragment's view; a failure
        // goes to AdFailureListener, built with the same view.
        val adLoader = builder.forUnifiedNativeAd { ad : UnifiedNativeAd -> populateNativeAd(ad, view)}.withAdListener(AdFailureListener(view)).build()
        val adRequest = AdRequest.Builder().build()
        adLoader.loadAd(adRequest)
    }

    /**
     * The ad can arrive after the fragment is detached, so nothing runs unless isAdded is true;
     * the resource reads below need an attached fragment.
     */
    private fun populateNativeAd(nativeAd: Any, view: View) {
        if (isAdded) {
            // Styling comes from resources: two booleans for the call-to-action corner radius and
            // stroke, and colour resource ids, not resolved colours, for the rest.
            val nativeAdSettings = AdHelperManager.NativeAdSettings()
            nativeAdSettings.radiusEnabled = resources.getBoolean(R.bool.nativeEdgeScreenCtaRadius)
            nativeAdSettings.strokeEnabled = resources.getBoolean(R.bool.nativeEdgeScreenCtaStroke)
            nativeAdSettings.ctaBgdColor = R.color.nativeEdgeScreenCtaBgdColor
            nativeAdSettings.ctaTextColor = R.color.nativeEdgeScreenCtaTextColor
            nativeAdSettings.titleColor = R.color.nativeEdgeScreenTitleColor
            nativeAdSettings.ctaStrokeColor = R.color.nativeEdgeScreenCtaStrokeColor
            nativeAdSettings.bgdColor = R.color.nativeEdgeScreenBgdColor

            // Only a UnifiedNativeAd is rendered, into the adFrame layout of the given view; other
            // types are ignored.
            if (nativeAd is UnifiedNativeAd) {
                AdHelperManager.populateNativeAd(activity!!, view.findViewById<RelativeLayout>(R.id.adFrame), nativeAdSettings, nativeAd, false)
            }
        }
    }





}
