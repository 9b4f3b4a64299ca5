/*
 * Takes the color picked in the popup opened by OneColorClickListener, tints the one-color button
 * with it, saves it as edgeLightOneColor in AppManager, and then rebuilds the fragment's
 * edge-light preview.
 */
package com.startapp.fragment

import android.graphics.PorterDuff
import android.widget.ImageView
import com.startapp.R
import com.startapp.customComponents.ColorPickerPopup
import com.startapp.models.AppManager

class OneColorPickedListener(private val clickListener: OneColorClickListener) : ColorPickerPopup.AreYouSureInterface {

    override fun onUserPickedColor(pickedColor: Int) {
        // requireView throws when the fragment has no view; SRC_ATOP draws the color over the
        // button image's opaque pixels.
        clickListener.fragment.requireView().findViewById<ImageView>(R.id.imgViewOneColorButton).setColorFilter(pickedColor, PorterDuff.Mode.SRC_ATOP)
        val appManager = AppManager.getInstance(clickListener.fragment.context)
        appManager.edgeLightOneColor = pickedColor
        clickListener.fragment.createEdgeLayoutForAPreview()
    }
}
