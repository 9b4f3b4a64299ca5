/*
 * Robolectric tests of the round-screen feature, driven through the settings screen, the contacts
 * screen and the flashlight tab. Turning the switch on runs EndlessService in the foreground and
 * puts one RoundedScreenLayout overlay on the window manager, built from the colour, size and
 * opacity kept in AppManager; turning it off removes both. The TestSupport helpers click, release
 * and idle let time pass and hand queued starts and stops to Services, so the tests can read the
 * result from AppManager, the overlay list and Services. The last test checks that each permission
 * request sends STOP to the service and that START follows once the answer arrives.
 */
package com.startapp

import android.Manifest
import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.skydoves.colorpickerview.ColorPickerView
import com.startapp.TestSupport.appManager
import com.startapp.TestSupport.art
import com.startapp.TestSupport.release
import com.startapp.TestSupport.click
import com.startapp.TestSupport.idle
import com.startapp.TestSupport.openSettings
import com.startapp.TestSupport.toast
import com.startapp.activities.ContactLightsActivity
import com.startapp.activities.SettingsActivity
import com.startapp.customComponents.RoundedScreenLayout
import com.startapp.services.EndlessService
import com.startapp.services.RoundedScreenService
import com.startapp.utils.Actions
import com.startapp.utils.ServiceState
import com.startapp.utils.getServiceState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RoundScreenTest {

    /**
     * Read through a getter, so each use gives the application of the test now running.
     */
    private val app get() = TestSupport.app

    /**
     * Must run before each test: the AppManager singleton, other static fields and the Services
     * map would otherwise carry one test's state into the next.
     */
    @Before
    fun setUp() = TestSupport.reset()

    /**
     * Keeps only the round-corner views, so other overlays the services add are not counted.
     */
    private fun corners(): List<RoundedScreenLayout> = TestSupport.overlays().filterIsInstance<RoundedScreenLayout>()

    @Test
    fun switchRunsTheForegroundServiceWithTheStoredCornersAndStopsIt() {
        // Set before the screen opens, so the overlay has to take its colour from the stored
        // value, as checked at the end of this block.
        appManager().roundScreenColor = Color.BLUE
        // Index 1 selects RoundScreenFragment from the list in openSettings, and second is that
        // fragment.
        val view = openSettings(1).second.requireView()
        assertEquals(View.GONE, view.findViewById<View>(R.id.adFrame)!!.visibility)
        click(view, R.id.switcherEnableRoundScreen)
        assertTrue(appManager().roundScreenSwitcherState)
        assertEquals(R.drawable.blue_swicher_2_on, art(view, R.id.switcherEnableRoundScreen))
        // Non-null only if the switch sent a start and the idle inside click handed it to
        // Services.
        val service = Services.get(EndlessService::class.java)!!
        assertNotNull(shadowOf(service).lastForegroundNotification)
        assertEquals(ServiceState.STARTED, app.getServiceState())
        val layout = corners().single()
        // Size and opacity were never touched, so the overlay uses radius 35 and opacity 255.
        assertEquals(listOf(Color.BLUE, 35f, 255), listOf(layout.cornerColor, layout.cornerRadius, layout.cornerOpacity))

        click(view, R.id.switcherEnableRoundScreen)
        assertFalse(appManager().roundScreenSwitcherState)
        assertTrue(corners().isEmpty())
        // Null because Services destroyed the service once its stop arrived.
        assertNull(Services.get(EndlessService::class.java))
        assertEquals(ServiceState.STOPPED, app.getServiceState())

        // a bound client's unbind takes the corners off, and the service then stops cleanly
        appManager().roundScreenSwitcherState = true
        // Built outside Services, so only create and bind run and no start command is sent.
        val bound = Robolectric.buildService(RoundedScreenService::class.java).create().bind()
        assertEquals(1, corners().size)
        bound.unbind().destroy()
        assertTrue(corners().isEmpty())
    }

    @Test
    fun colourSizeAndOpacityRebuildTheOverlayOnlyWhileTheSwitchIsOn() {
        val view = openSettings(1).second.requireView()
        click(view, R.id.txtViewRoundColor)
        // With the switch off, the colour row shows this toast instead of the picker.
        assertEquals("Please enable round screen.", toast())
        release(view, R.id.sizeSlider, 20)
        // The size stays 35 while the switch is off, so moving the slider to 20 was ignored.
        assertEquals(35, appManager().roundScreenSize)

        click(view, R.id.switcherEnableRoundScreen)
        click(view, R.id.txtViewRoundColor)
        val popup = ShadowDialog.getLatestDialog()
        // Reports red as chosen by the user, as a touch on the palette would.
        popup.findViewById<ColorPickerView>(R.id.imgViewColorPalette)!!.fireColorListener(Color.RED, true)
        click(popup.window!!.decorView, R.id.imgViewYes)
        assertEquals(Color.RED, corners().single().cornerColor)
        release(view, R.id.sizeSlider, 20)
        release(view, R.id.opacitySlider, 100)
        val layout = corners().single()
        // The radius is the size as a float (20 gives 20f), and the opacity passes through
        // unchanged.
        assertEquals(listOf(Color.RED, 20f, 100), listOf(layout.cornerColor, layout.cornerRadius, layout.cornerOpacity))
        assertEquals(listOf(Color.RED, 20, 100), listOf(appManager().roundScreenColor, appManager().roundScreenSize, appManager().roundScreenOpacity))
    }

    /**
     * Takes the next queued start intent off the shadow's queue, so each call reads a different
     * one; it gives null when none is queued.
     */
    private fun startedAction(): String? = shadowOf(app).nextStartedService?.action

    @Test
    fun permissionRequestsStopTheServiceAndRestartItAfterTheAnswer() {
        appManager().roundScreenSwitcherState = true
        // No idle runs before the assertion below, so the START sent when the activity is set up
        // stays queued for startedAction to read.
        com.startapp.utils.setServiceState(app, ServiceState.STARTED)
        TestSupport.grantAll()
        Robolectric.buildActivity(SettingsActivity::class.java).setup()
        assertEquals(Actions.START.name, startedAction())

        val contacts = Robolectric.buildActivity(ContactLightsActivity::class.java).setup().get()
        val add = contacts.findViewById<RecyclerView>(R.id.recyclerViewOfContacts)!!.getChildAt(0)
            .findViewById<View>(R.id.imgViewContactImage)!!
        // Asking for the contacts permission first sends STOP to the service.
        add.performClick()
        assertEquals(Actions.STOP.name, startedAction())
        // denied for good: back from the app's settings page the service starts again
        contacts.onRequestPermissionsResult(222, arrayOf(Manifest.permission.READ_CONTACTS), intArrayOf(-1))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The dialog's positive button opened the app's details page and expects a result back.
        val settings = shadowOf(contacts).nextStartedActivityForResult
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.action)
        // Coming back from that page, even with RESULT_CANCELED, sends START again.
        shadowOf(contacts).receiveResult(settings.intent, android.app.Activity.RESULT_CANCELED, null)
        assertEquals(Actions.START.name, startedAction())
        add.performClick()
        assertEquals(Actions.STOP.name, startedAction())
        // A result of 0 means granted, and START follows at once.
        contacts.onRequestPermissionsResult(222, arrayOf(Manifest.permission.READ_CONTACTS), intArrayOf(0))
        assertEquals(Actions.START.name, startedAction())

        val flashlight = openSettings(2).second
        // Drops the intents queued while the tab opened, so the next read sees only the one sent
        // by the flashlight click.
        shadowOf(app).clearStartedServices()
        flashlight.requireView().findViewById<View>(R.id.imgViewEnableFlashlight)!!.performClick()
        assertEquals(Actions.STOP.name, startedAction())
        // With the rationale flag set, the camera denial shows a dialog rather than opening the
        // settings page.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        flashlight.onRequestPermissionsResult(1, arrayOf(Manifest.permission.CAMERA), intArrayOf(-1))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // This idle hands the queued START to Services, so the service is actually running for the
        // checks below.
        idle()
        assertEquals(ServiceState.STARTED, app.getServiceState())
        assertNotNull(Services.get(EndlessService::class.java))
    }
}
