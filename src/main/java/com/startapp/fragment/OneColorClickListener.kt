/*
 * Opens the color picker for the single edge-light color only while the edge-light switch in
 * AppManager is on; otherwise the fragment shows its prompt to enable edge light.
 */
package com.startapp.fragment

import android.app.Activity
import android.view.View
import com.startapp.customComponents.ColorPickerPopup
import com.startapp.models.AppManager

class OneColorClickListener( val fragment: EdgeLightFragment) : View.OnClickListener{
    override fun onClick(view: View?) {
        // The picker is created on each click whether or not it is shown, and the cast requires
        // the fragment to be attached to an Activity.
        val colorPicker = ColorPickerPopup(fragment.context as Activity, OneColorPickedListener(this))
        val appManager = AppManager.getInstance(fragment.context)
        if (appManager.edgeLightSwitcherState) {
            colorPicker.show()
        } else {
            fragment.pleaseEnableEdgeLight()
        }
    }
}
