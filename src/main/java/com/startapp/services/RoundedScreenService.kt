/*
 * Draws a full-screen overlay window that ignores touches and focus and holds a
 * RoundedScreenLayout sized to the display's real pixel size. onCreate reads that size, builds the
 * window params once and adds the overlay only when AppManager's roundScreenSwitcherState is true.
 * A bound client gets MyBinder, whose service property returns this instance, so it can call
 * changeRoundedScreenLayout to swap in a fresh view with the same params. Each path that drops the
 * view removes it from windowManager first.
 */
package com.startapp.services

import android.app.Service
import android.content.Intent
import android.graphics.PixelFormat
import android.graphics.Point
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.view.Gravity
import android.view.WindowManager
import android.view.WindowManager.LayoutParams
import android.widget.LinearLayout

import com.startapp.customComponents.RoundedScreenLayout
import com.startapp.models.AppManager

class RoundedScreenService : Service() {

    private var roundedScreenLayout: RoundedScreenLayout? = null
    private var params: WindowManager.LayoutParams? = null
    private var screenWidth = 0
    private var screenHeight = 0
    private var windowManager: WindowManager? = null
    private val mBinder = MyBinder()

    /**
     * Clients cast the IBinder from onBind to this type to reach the service object itself.
     */
    inner class MyBinder : Binder() {
        internal val service: RoundedScreenService
            get() = this@RoundedScreenService
    }

    override fun onBind(intent: Intent): IBinder? {
        return mBinder
    }


    /**
     * The reference is cleared so a later onDestroy does not remove the same view again; returning
     * true asks the system to call onRebind on the next bind.
     */
    override fun onUnbind(intent: Intent): Boolean {
        roundedScreenLayout?.let { layout ->
            windowManager?.removeView(layout)
        }
        roundedScreenLayout = null

        return true

    }

    override fun onCreate() {
        super.onCreate()
        var size = getScreenWidthAndHeight();

        screenWidth = size[0]
        screenHeight = size[1]

        // From Android O on, app overlay windows must use TYPE_APPLICATION_OVERLAY; older versions
        // fall back to TYPE_PHONE.
        val flagType: Int =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) LayoutParams.TYPE_APPLICATION_OVERLAY else LayoutParams.TYPE_PHONE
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
        // The MATCH_PARENT values are replaced by the exact real display size, for example 1080 by
        // 2340 pixels.
        params!!.width = screenWidth
        params!!.height = screenHeight

        params!!.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL

        windowManager = getSystemService(WINDOW_SERVICE) as WindowManager

        val appManager = AppManager.getInstance(applicationContext)
        if (appManager.roundScreenSwitcherState) {
            createRoundCornerLayout()
            windowManager?.addView(roundedScreenLayout, params)
        }


    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY
    }


    override fun onDestroy() {
        roundedScreenLayout?.let { layout ->
            windowManager?.removeView(layout)
        }


        super.onDestroy()
    }

    private fun getScreenWidthAndHeight(): IntArray {
        // getRealSize includes the system bar areas, so the overlay spans the whole physical
        // screen.
        var display = (getSystemService(WINDOW_SERVICE) as WindowManager).defaultDisplay
        var realSize = Point()
        display.getRealSize(realSize)
        return intArrayOf(realSize.x, realSize.y)
    }


    private fun createRoundCornerLayout() {
        roundedScreenLayout = RoundedScreenLayout(this)
        roundedScreenLayout?.layoutParams =
            LinearLayout.LayoutParams(screenWidth, screenHeight)

        // The corner color is read from AppManager each time this runs.
        roundedScreenLayout?.cornerColor = AppManager.getInstance(this).roundScreenColor
    }


    /**
     * Needs params and windowManager from onCreate; it adds a new overlay even if none was shown
     * before.
     */
    fun changeRoundedScreenLayout() {
        roundedScreenLayout?.let { layout ->
            windowManager?.removeView(layout)
        }
        roundedScreenLayout = RoundedScreenLayout(this@RoundedScreenService)

        roundedScreenLayout?.layoutParams =
            LinearLayout.LayoutParams(screenWidth, screenHeight)

        windowManager?.addView(roundedScreenLayout, params)
    }
}
