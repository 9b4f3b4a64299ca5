package com.startapp.customComponents

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.Window
import android.view.WindowManager

/**
 * A dialog over the activity whose content is the given layout; subclasses look their views up
 * after super.onCreate. What lies behind it is blurred where the platform can blur (Android 12
 * and later) and dimmed everywhere.
 */
open class BlurPopupDialogNEW(activity: Activity, private val layoutId: Int) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(layoutId)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window?.setDimAmount(0.6f)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            window?.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND)
            window?.let { it.attributes = it.attributes.apply { blurBehindRadius = 25 } }
        }
    }
}
