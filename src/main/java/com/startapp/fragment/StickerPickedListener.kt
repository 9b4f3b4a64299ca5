/*
 * Handles a sticker chosen in the popup: it shows the drawable looked up by that name in the
 * chosen-sticker image, saves the name as themeStickerName in AppManager, and rebuilds the
 * edge-light preview.
 */
package com.startapp.fragment

import android.widget.ImageView
import com.startapp.R
import com.startapp.customComponents.StickersPopup
import com.startapp.helpers.HelperManager
import com.startapp.models.AppManager

class StickerPickedListener(private val clickListener: PickStickerClickListener) : StickersPopup.AddStickerInterface {

    override fun onUserPickedSticker(pickedSticker: String) {
        // Both requireView and context!! throw if the fragment is detached from its view or
        // context.
        clickListener.fragment.requireView().findViewById<ImageView>(R.id.imgViewChosenSticker).
                setImageDrawable(HelperManager.getDrawableByName(clickListener.fragment.context!!, pickedSticker))

        val appManager = AppManager.getInstance(clickListener.fragment.context)
        appManager.themeStickerName = pickedSticker
        clickListener.fragment.createEdgeLayoutForAPreview()
    }
}
