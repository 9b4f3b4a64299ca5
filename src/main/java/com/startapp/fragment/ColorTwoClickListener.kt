/*
 * Opens the color picker for the second edge-light color only while the edge-light switch stored
 * in AppManager is on; otherwise the fragment is asked to prompt the user to enable it.
 */
package com.startapp.fragment

import android.app.Activity
import android.view.View
import com.startapp.customComponents.ColorPickerPopup
import com.startapp.models.AppManager

class ColorTwoClickListener( val fragment: EdgeLightFragment) : View.OnClickListener{
    override fun onClick(view: View?) {
        // The picker is built on every click, even when it is not shown, and the cast needs the
        // fragment attached to an Activity.
        val colorPicker = ColorPickerPopup(fragment.context as Activity, ColorTwoPickedListener(this))
        val appManager = AppManager.getInstance(fragment.context)
        if (appManager.edgeLightSwitcherState) {
            colorPicker.show()
        } else {
            fragment.pleaseEnableEdgeLight()
        }
    }
}
