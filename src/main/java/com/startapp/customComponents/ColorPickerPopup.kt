/*
 * Shows a blurred popup with a color palette and tints a preview image as the selection changes.
 * It hands the last accepted color to the caller's listener only when the yes image is tapped. The
 * switcher image toggles between two palette drawables and records which one is shown in its own
 * view tag.
 */
package com.startapp.customComponents

import android.app.Activity
import android.graphics.Color
import android.graphics.Point
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import com.skydoves.colorpickerview.ActionMode
import com.skydoves.colorpickerview.ColorPickerView
import com.skydoves.colorpickerview.listeners.ColorListener
import com.skydoves.colorpickerview.preference.ColorPickerPreferenceManager
import com.startapp.R
import com.startapp.helpers.HelperManager

class ColorPickerPopup(
    activity: Activity,
    private var listener: AreYouSureInterface
) : BlurPopupDialogNEW(activity, R.layout.popup_color_picker) {

    /**
     * Returned unchanged if the user confirms without any accepted selection, so the default
     * result is white.
     */
    private var pickedColor = Color.WHITE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        /* ON CLICK OK */
        findViewById<ImageView>(R.id.imgViewYes)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The close image dismisses without calling the listener, so only this path
                    // reports a color.
                    listener.onUserPickedColor(pickedColor)
                    dismiss()
                }
            })

        /* ON CLICK CLOSE */
        findViewById<ImageView>(R.id.imgViewClose)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    dismiss()
                }
            })


        /* GENERATE COLOR PICKER */
        findViewById<ColorPickerView>(R.id.imgViewColorPalette).actionMode = ActionMode.ALWAYS
        findViewById<ColorPickerView>(R.id.imgViewColorPalette).preferenceName = "MyColorPicker"

        // Runs on every onCreate and writes white and selector point (120,120) under the
        // preference name set on the view just above, so each opening starts from these values
        // rather than the last pick.
        ColorPickerPreferenceManager.getInstance(context).apply {
            setColor("MyColorPicker", Color.WHITE)
            setSelectorPosition("MyColorPicker", Point(120, 120))
        }
        findViewById<ColorPickerView>(R.id.imgViewColorPalette)
            .setColorListener(object : ColorListener {
                override fun onColorSelected(color: Int, fromUser: Boolean) {
                    findViewById<ImageView>(R.id.imgViewSelectedColor).setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
                    Log.i("Tessa", "onColorSelected: $color")
                    // Packed ARGB ints are negative when alpha is 0x80 or more. Opaque white
                    // 0xFFFFFFFF is -1 and is kept, while 0x00FF0000 is positive and leaves
                    // pickedColor unchanged even though the preview was still tinted.
                    if (color<0) pickedColor = color
                }
            })

        /* ON SWITCHER CLICKED */
        findViewById<ImageView>(R.id.imgViewColorSwitcher)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Any tag other than "1", including null, falls to the else branch and selects
                    // set 1.
                    if (findViewById<ImageView>(R.id.imgViewColorSwitcher).tag == "1") {
                        findViewById<ImageView>(R.id.imgViewColorSwitcher).setImageDrawable(
                            HelperManager.getDrawableByName(context, "color_picker_switcher_2")
                        )
                        findViewById<ImageView>(R.id.imgViewColorSwitcher).tag = "2"
                        // The !! throws NullPointerException if the helper finds no drawable by
                        // that name.
                        findViewById<ColorPickerView>(R.id.imgViewColorPalette).setPaletteDrawable(
                            HelperManager.getDrawableByName(context, "color_picker_color_wheel_2")!!
                        )
                    } else {
                        findViewById<ImageView>(R.id.imgViewColorSwitcher).setImageDrawable(
                            HelperManager.getDrawableByName(context, "color_picker_switcher_1")
                        )
                        findViewById<ImageView>(R.id.imgViewColorSwitcher).tag = "1"
                        findViewById<ColorPickerView>(R.id.imgViewColorPalette).setPaletteDrawable(
                            HelperManager.getDrawableByName(context, "color_picker_color_wheel_1")!!
                        )
                    }
                }
            })

    }


    /* INTERFACE */
    interface AreYouSureInterface {
        /**
         * Receives the ARGB int held in pickedColor.
         */
        fun onUserPickedColor(pickedColor: Int)
    }

}
