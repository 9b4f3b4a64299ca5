/*
 * Adds one full-screen overlay window in onCreate and removes it in onDestroy, so the overlay
 * lives exactly as long as the service: starting the service shows it and stopping the service
 * takes it away.
 */
package com.startapp.services

import android.app.Service
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.view.WindowManager
import android.view.WindowManager.LayoutParams

import com.startapp.customComponents.EdgeLightLayout

/**
 * While it runs, an EdgeLightLayout covers the whole screen as an overlay that passes touches
 * through. The layout is built from the stored settings when the service is created.
 */
class EdgeLightService : Service() {

    private var edgeLightLayout: EdgeLightLayout? = null
    private var windowManager: WindowManager? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        val flagType: Int =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) LayoutParams.TYPE_APPLICATION_OVERLAY else LayoutParams.TYPE_PHONE
        // NOT_TOUCHABLE and NOT_FOCUSABLE leave touches and keys to the apps underneath, while
        // LAYOUT_IN_SCREEN and LAYOUT_NO_LIMITS let the window reach past the usual screen insets.
        val params = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT,
            flagType,
            LayoutParams.FLAG_NOT_TOUCHABLE
                    or LayoutParams.FLAG_NOT_FOCUSABLE
                    or LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    or LayoutParams.FLAG_NOT_TOUCH_MODAL
                    or LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            PixelFormat.TRANSLUCENT
        )
        windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        edgeLightLayout = EdgeLightLayout(this)
        windowManager?.addView(edgeLightLayout, params)
    }

    override fun onDestroy() {
        edgeLightLayout?.let { layout ->
            layout.destroyLayout()
            windowManager?.removeView(layout)
        }
        // Cleared so that a later onDestroy finds nothing left to remove.
        edgeLightLayout = null
        super.onDestroy()
    }
}
