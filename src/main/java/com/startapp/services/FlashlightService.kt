/*
 * Opens the camera in onCreate and toggles the torch every interval through the main-thread
 * handler, each time by rewriting the camera's flash mode. The first step switches the torch on at
 * once, so a full on-and-off cycle takes two intervals. onDestroy cancels the blinking before it
 * switches the torch off and releases the camera.
 */
package com.startapp.services

import android.app.Service
import android.content.Intent
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log

import com.startapp.models.AppManager

/**
 * Blinks the camera torch until the service is stopped. Each step lasts what the stored speed step
 * gives under FlashlightFragment's slider mapping: step 0 is 1400 ms, step 5 is 400 ms.
 */
class FlashlightService : Service() {

    private var cam: Camera? = null
    private var cameraParameters: Camera.Parameters? = null
    private var torchOn = false
    private var interval = 800L
    private val handler = Handler(Looper.getMainLooper())
    private val blink = object : Runnable {
        override fun run() {
            torchOn = !torchOn
            setTorch(torchOn)
            handler.postDelayed(this, interval)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // For example, step 2 gives 1200 - 400 + 200 = 1000 ms.
        interval = 1200L - AppManager.getInstance(this).flashlightSpeedSlider * 200 + 200L
        try {
            cam = Camera.open()
            // A preview needs a target, so an unused SurfaceTexture takes that role.
            cam?.setPreviewTexture(SurfaceTexture(0))
            cam?.startPreview()
            cameraParameters = cam?.parameters
        } catch (e: Exception) {
            Log.i("Iskra", "Camera error $e")
        }
        handler.post(blink)
    }

    override fun onDestroy() {
        // Removing the pending step first keeps it from switching the torch back on after it has
        // been turned off.
        handler.removeCallbacks(blink)
        setTorch(false)
        cam?.stopPreview()
        cam?.release()
        cam = null
        super.onDestroy()
    }

    private fun setTorch(on: Boolean) {
        cameraParameters?.flashMode = if (on) Camera.Parameters.FLASH_MODE_TORCH else Camera.Parameters.FLASH_MODE_OFF
        try {
            cam?.parameters = cameraParameters
        } catch (e: Exception) {
            Log.e("Iskra", "Camera $e")
        }
    }
}
