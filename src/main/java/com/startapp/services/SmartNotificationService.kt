/*
 * Shows a notification overlay built from the title, text and package name stored in AppManager,
 * in a full-screen window that ignores touches and focus. onCreate measures the real display size,
 * builds the window params and adds a SmartNotificationLayout only when smartNotificationSwitcher
 * is true. Whether or not the overlay was added, a main-looper callback calls stopSelf 7000 ms
 * after creation. onDestroy then removes the overlay if one exists. Binding is not supported.
 */
package com.startapp.services

import android.app.Service
import android.content.Intent
import android.graphics.PixelFormat
import android.graphics.Point
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.WindowManager
import android.view.WindowManager.LayoutParams
import android.widget.LinearLayout

import com.startapp.customComponents.SmartNotificationLayout
import com.startapp.models.AppManager

class SmartNotificationService : Service() {

    private var smartNotificationLayout: SmartNotificationLayout? = null
    private var params: WindowManager.LayoutParams? = null
    private var screenWidth = 0
    private var screenHeight = 0
    private var windowManager: WindowManager? = null

    override fun onCreate() {
        super.onCreate()

        var size = getScreenWidthAndHeight();

        screenWidth = size[0]
        screenHeight = size[1]

        // On Android O and later, overlays must use TYPE_APPLICATION_OVERLAY.
        val flagType: Int =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) LayoutParams.TYPE_APPLICATION_OVERLAY else LayoutParams.TYPE_SYSTEM_ALERT
        params = LayoutParams(
            LayoutParams.MATCH_PARENT, // this is the ViewGroup width
            LayoutParams.MATCH_PARENT, // view group height
            flagType,
            LayoutParams.FLAG_NOT_TOUCHABLE
                    or LayoutParams.FLAG_NOT_FOCUSABLE
                    or LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    or LayoutParams.FLAG_NOT_TOUCH_MODAL
                    or LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            PixelFormat.TRANSLUCENT
        )
        // The exact real display size in pixels replaces MATCH_PARENT.
        params!!.width = screenWidth
        params!!.height = screenHeight

        params!!.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL

        // This assignment overrides the type passed to the constructor, so before O the window
        // uses TYPE_SYSTEM_ERROR rather than TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params!!.type = LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            params!!.type = LayoutParams.TYPE_SYSTEM_ERROR
        }

        windowManager = getSystemService(WINDOW_SERVICE) as WindowManager


        val appManager = AppManager.getInstance(applicationContext)
        // When the switch is off, no view is added, but the delayed stop still runs.
        if (appManager.smartNotificationSwitcher) {
            createSmartNotification()
            windowManager?.addView(smartNotificationLayout, params)
        }

        // Dismiss the notification overlay after 7 seconds
        Handler(Looper.getMainLooper()).postDelayed({stopSelf()},7000)
    }

    override fun onBind(intent: Intent?): IBinder? {
        // Returning null means clients cannot bind to this service.
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_STICKY asks the system to recreate the service after a kill, which runs onCreate
        // and schedules a new stop.
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        // The null check skips removal when the switch was off and no overlay was added.
        smartNotificationLayout?.let { layout ->
            windowManager?.removeView(layout)
        }

    }

    private fun getScreenWidthAndHeight(): IntArray {
        // getRealSize includes the system bar areas, so the window covers the full physical
        // screen.
        var display = (getSystemService(WINDOW_SERVICE) as WindowManager).defaultDisplay
        var realSize = Point()
        display.getRealSize(realSize)
        return intArrayOf(realSize.x, realSize.y)
    }

    private fun createSmartNotification() {
        // All three values are read once, so the overlay keeps the values stored when the service
        // started.
        smartNotificationLayout = SmartNotificationLayout(
            this,
            AppManager.getInstance(applicationContext).notificationTitle,
            AppManager.getInstance(applicationContext).notificationText,
            AppManager.getInstance(applicationContext).notificationPackageName
        )
        smartNotificationLayout?.layoutParams =
            LinearLayout.LayoutParams(screenWidth, screenHeight)

        // A click only writes an info log entry.
        smartNotificationLayout!!.setOnClickListener {
            Log.i("Tamsin", "aaa SmartNotificationLayout | SmartNotificationLayout | SmartNotificationLayout")
        }
    }

}
