/*
 * Receives the color chosen in the picker opened by ColorTwoClickListener, tints the second-color
 * button with it, stores it as edgeLightColorTwo in AppManager, and then rebuilds the fragment's
 * edge-light preview.
 */
package com.startapp.fragment

import android.graphics.PorterDuff
import android.widget.ImageView
import com.startapp.R
import com.startapp.customComponents.ColorPickerPopup
import com.startapp.models.AppManager

class ColorTwoPickedListener(private val clickListener: ColorTwoClickListener) : ColorPickerPopup.AreYouSureInterface {

    override fun onUserPickedColor(pickedColor: Int) {
        // requireView throws if the fragment has no view; SRC_ATOP paints the color over the
        // image's opaque pixels and keeps its shape.
        clickListener.fragment.requireView().findViewById<ImageView>(R.id.imgViewColorTwoButton).setColorFilter(pickedColor, PorterDuff.Mode.SRC_ATOP)
        val appManager = AppManager.getInstance(clickListener.fragment.context)
        appManager.edgeLightColorTwo = pickedColor
        clickListener.fragment.createEdgeLayoutForAPreview()
    }
}
