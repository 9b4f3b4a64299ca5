/*
 * Opens the sticker popup only when both the theme-sticker and edge-light switches are on. If edge
 * light is off, only its prompt appears, even when the theme switch is off too; the theme prompt
 * is reached only once edge light is on.
 */
package com.startapp.fragment

import android.app.Activity
import android.view.View
import com.startapp.customComponents.StickersPopup
import com.startapp.models.AppManager

class PickStickerClickListener(val fragment: EdgeLightFragment) : View.OnClickListener{
    override fun onClick(view: View?) {
        val stickersPopup = StickersPopup(fragment.context as Activity, StickerPickedListener(this))
        val appManager = AppManager.getInstance(fragment.context)
        if (appManager.themeStickerSwitcherState && appManager.edgeLightSwitcherState) {
            stickersPopup.show()
        } else if (!appManager.edgeLightSwitcherState) {
            fragment.pleaseEnableEdgeLight()
        } else if (!appManager.themeStickerSwitcherState) {
            fragment.pleaseEnableThemeSwitch()
        }
    }
}
