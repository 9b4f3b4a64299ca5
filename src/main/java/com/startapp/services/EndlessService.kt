package com.startapp.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.startapp.R
import com.startapp.utils.Actions
import com.startapp.utils.ServiceState
import com.startapp.utils.setServiceState

/**
 * Foreground service that keeps RoundedScreenService's rounded-corner overlay on screen. It takes
 * Actions.START and Actions.STOP as intent actions; a plain stopService ends it the same way.
 */
class EndlessService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            Actions.START.name -> {
                startForeground(NOTIFICATION_ID, createNotification())
                setServiceState(this, ServiceState.STARTED)
                // RoundedScreenService reads colour, size and opacity when it is created.
                startService(Intent(this, RoundedScreenService::class.java))
            }
            Actions.STOP.name -> {
                stopForeground(true)
                stopSelf()
            }
        }
        return START_STICKY
    }

    /**
     * The overlay goes with the service, whether it was stopped by STOP or by stopService.
     */
    override fun onDestroy() {
        stopService(Intent(this, RoundedScreenService::class.java))
        setServiceState(this, ServiceState.STOPPED)
        super.onDestroy()
    }

    private fun createNotification(): android.app.Notification {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, getString(R.string.endless_service_channel), NotificationManager.IMPORTANCE_LOW)
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(getString(R.string.endless_service_running))
            .setSmallIcon(R.drawable.logo)
            .build()
    }

    companion object {
        private const val CHANNEL_ID = "ENDLESS_SERVICE_CHANNEL"
        private const val NOTIFICATION_ID = 1
    }
}
