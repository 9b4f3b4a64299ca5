package com.startapp

import android.Manifest
import android.app.Application
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.startapp.activities.SettingsActivity
import com.startapp.models.AppManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** What the tests share: a fresh app state, the grants, the settings screen and a service host. */
object TestSupport {

    val app: Application get() = RuntimeEnvironment.getApplication()

    /** Clears what the app keeps in static fields, which outlive a test. */
    fun reset() {
        setStatic(AppManager::class.java, "ourInstance", null)
        setStatic(com.startapp.helpers.HelperManager::class.java, "mLastClickTime", -100000L)
        val receiver = Class.forName("com.startapp.call.PhoneCallReceiver")
        setStatic(receiver, "lastState", 0)
        setStatic(receiver, "savedNumber", null)
        // androidx caches the enabled notification listeners across tests
        setStatic(androidx.core.app.NotificationManagerCompat::class.java, "sEnabledNotificationListeners", null)
        setStatic(androidx.core.app.NotificationManagerCompat::class.java, "sEnabledNotificationListenerPackages", HashSet<String>())
        Services.running.clear()
    }

    private fun setStatic(type: Class<*>, name: String, value: Any?) {
        val field = type.getDeclaredField(name)
        field.isAccessible = true
        field.set(null, value)
    }

    fun appManager(): AppManager = AppManager.getInstance(app)

    /** Lets time pass in steps, handing started and stopped services on in the order they came. */
    fun idle(millis: Long = 0) {
        Services.pump()
        var left = millis
        do {
            val step = minOf(left, 50L)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            Services.pump()
            left -= step
        } while (left > 0)
    }

    fun grantAll() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            "com.startapp/com.startapp.services.NotificationService")
        ShadowSettings.setCanDrawOverlays(true)
    }

    /** Opens the settings with every grant given and shows the tab at the given index. */
    fun openSettings(tab: Int): Pair<ActivityController<SettingsActivity>, Fragment> {
        grantAll()
        val controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        val activity = controller.get()
        activity.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewpager)!!.currentItem = tab
        idle()
        val fragment = activity.supportFragmentManager.fragments.first {
            it.isResumed && it.javaClass.simpleName == listOf("EdgeLightFragment", "RoundScreenFragment",
                "FlashlightFragment", "SmartNotificationsFragment")[tab]
        }
        return controller to fragment
    }

    fun click(root: View, id: Int) {
        root.findViewById<View>(id)!!.performClick()
        idle(600)
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** The message of the dialog shown last. */
    fun message(): String = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

    /** The drawable resource an image view shows. */
    fun art(view: View, id: Int): Int = shadowOf(view.findViewById<ImageView>(id)!!.drawable).createdFromResId

    /** Moves a slider to the position and lets go of it. */
    fun release(view: View, id: Int, position: Int) {
        val slider = view.findViewById<SeekBar>(id)!!
        slider.progress = position
        shadowOf(slider).onSeekBarChangeListener.onStopTrackingTouch(slider)
        idle(300)
    }

    /** The overlay views that the app's services put on screen. */
    fun overlays(): List<View> =
        org.robolectric.shadow.api.Shadow.extract<org.robolectric.shadows.ShadowWindowManagerImpl>(
            app.getSystemService(Context.WINDOW_SERVICE) as WindowManager).views
}

/**
 * Plays the system's part for services: creates a started service once and hands it each start,
 * and destroys it when it is stopped or stops itself.
 */
object Services {
    val running = LinkedHashMap<String, ServiceController<out Service>>()

    fun pump() {
        val application = shadowOf(TestSupport.app)
        while (true) {
            // Stops first: the app stops a service right before starting it again.
            val stopped: Intent? = application.nextStoppedService
            val started: Intent? = if (stopped == null) application.nextStartedService else null
            when {
                stopped != null -> running.remove(stopped.component!!.className)?.destroy()
                started != null -> {
                    val name = started.component!!.className
                    @Suppress("UNCHECKED_CAST")
                    val controller = running.getOrPut(name) {
                        Robolectric.buildService(Class.forName(name) as Class<Service>, started).create()
                    }
                    controller.withIntent(started).startCommand(0, running.size)
                }
                else -> {
                    val selfStopped = running.entries.firstOrNull { shadowOf(it.value.get()).isStoppedBySelf } ?: return
                    running.remove(selfStopped.key)!!.destroy()
                }
            }
        }
    }

    fun <T : Service> get(type: Class<T>): T? = type.cast(running[type.name]?.get())
}
