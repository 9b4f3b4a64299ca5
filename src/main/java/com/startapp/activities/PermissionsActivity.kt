/*
 * Checks three grants each time the screen resumes or a permission answer arrives, labels each
 * button with its state, and moves on once all three hold. The phone-state button asks in the app
 * through the runtime dialog. The other two buttons send the user to system settings pages, whose
 * results are only seen when onResume runs showGrants again. showGrants is the one place that
 * decides whether to go on, so every path back to this screen ends there.
 */
package com.startapp.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.WindowManager
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.startapp.R
import kotlinx.android.synthetic.main.activity_permissions.*

/**
 * Asks for the three grants that SettingsActivity needs: the phone state, notification access and
 * drawing over other apps. Each button shows whether its grant is given; once all three are, the
 * settings open and this screen finishes, so Back from the settings does not land here.
 */
class PermissionsActivity : AppCompatActivity() {

    // Passed with the phone-state request; onRequestPermissionsResult re-reads every grant without
    // checking this code.
    private val phoneStateRequestCode = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_permissions)
        btnPhoneState.setOnClickListener {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_PHONE_STATE), phoneStateRequestCode)
        }
        btnNotificationAccess.setOnClickListener {
            // The notification-listener page has no per-app form, so the user picks this app from
            // the system's list.
            startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
        }
        btnOverlay.setOnClickListener {
            // The package: URI opens the overlay page for this one app.
            startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName")))
        }
    }

    /**
     * Runs on every return from the system's settings screens.
     */
    override fun onResume() {
        super.onResume()
        showGrants()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        showGrants()
    }

    private fun showGrants() {
        val phoneState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
        val notificationAccess = NotificationManagerCompat.getEnabledListenerPackages(this).contains(packageName)
        // Before Android 6.0, drawing over other apps is granted at install, so it counts as
        // given.
        val overlay = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)
        showGrant(btnPhoneState, R.string.permission_phone_state, phoneState)
        showGrant(btnNotificationAccess, R.string.permission_notification_access, notificationAccess)
        showGrant(btnOverlay, R.string.permission_overlay, overlay)
        if (phoneState && notificationAccess && overlay) {
            startActivity(Intent(this, SettingsActivity::class.java))
            finish()
        }
    }

    private fun showGrant(button: Button, name: Int, granted: Boolean) {
        button.text = getString(name) + ": " + getString(if (granted) R.string.granted else R.string.not_granted)
        // A granted button is disabled, since asking again would change nothing.
        button.isEnabled = !granted
    }
}
