/*
 * Robolectric tests for the flashlight settings tab and FlashlightService. They click switches and
 * the preview button, then check the stored flags, switch drawables and requested permissions. The
 * private cam field of the fragment or service is read by reflection to see the torch mode and
 * whether the camera was released. The blinking tests step time forward with idle and check the
 * torch at each step, which pins the blink period to the stored speed.
 */
package com.startapp

import android.Manifest
import android.content.Intent
import android.hardware.Camera
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import com.startapp.TestSupport.appManager
import com.startapp.TestSupport.art
import com.startapp.TestSupport.message
import com.startapp.TestSupport.click
import com.startapp.TestSupport.idle
import com.startapp.TestSupport.openSettings
import com.startapp.TestSupport.toast
import com.startapp.services.FlashlightService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FlashlightTest {

    private val app get() = TestSupport.app

    @Before
    fun setUp() = TestSupport.reset()

    /**
     * Reads the declared field "cam" of the owner's own class, so it works for the fragment and
     * the service alike; it returns null once the owner has let the camera go.
     */
    private fun camera(owner: Any): Camera? = owner.javaClass.getDeclaredField("cam").apply { isAccessible = true }.get(owner) as Camera?

    private fun torch(owner: Any): String? = camera(owner)!!.parameters.flashMode

    /**
     * Tab 2 of the settings screen is the flashlight tab.
     */
    private fun tab(): Fragment = openSettings(2).second

    @Test
    fun enableSwitchOpensAndReleasesTheCameraOrAsksForIt() {
        var fragment = tab()
        val view = fragment.requireView()
        assertEquals(View.GONE, view.findViewById<View>(R.id.adFrame)!!.visibility)
        // Without CAMERA, the enable switch stays off and asks for the permission instead.
        click(view, R.id.imgViewEnableFlashlight)
        assertFalse(appManager().flashlightEnableSwitcher)
        assertEquals(Manifest.permission.CAMERA, shadowOf(fragment.requireActivity()).lastRequestedPermission.requestedPermissions[0])
        // Result -1 is a denial: without rationale the "denied" message shows, and with rationale
        // the plain permission message.
        fragment.onRequestPermissionsResult(1, arrayOf(Manifest.permission.CAMERA), intArrayOf(-1))
        assertEquals(app.getString(R.string.permission_camera_denied), message())
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        fragment.onRequestPermissionsResult(1, arrayOf(Manifest.permission.CAMERA), intArrayOf(-1))
        assertEquals(app.getString(R.string.permission_camera), message())
        // the grant turns on the switch that asked, and no other
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        fragment.onRequestPermissionsResult(1, arrayOf(Manifest.permission.CAMERA), intArrayOf(0))
        idle()
        assertFalse(appManager().flashlightEnableForCallsSwitcher)
        assertEquals(R.drawable.orange_swicher_1_off, art(view, R.id.imgViewFlashlightCallSwitcher))
        assertTrue(appManager().flashlightEnableSwitcher)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.constraintLayoutFlashlightModes)!!.visibility)
        // The camera is kept here so its release can still be checked after the fragment has
        // dropped it.
        val cam = camera(fragment)!!
        // Switching off hides the modes, clears the cam field and releases the camera.
        click(view, R.id.imgViewEnableFlashlight)
        assertFalse(appManager().flashlightEnableSwitcher)
        assertEquals(View.GONE, view.findViewById<View>(R.id.constraintLayoutFlashlightModes)!!.visibility)
        assertNull(camera(fragment))
        assertTrue(shadowOf(cam).isReleased)
    }

    @Test
    fun callMessageAndRingerSwitchesStoreTheirFlags() {
        val view = tab().requireView()
        // The messages switch also needs CAMERA: the first click leaves it off, and after the
        // grant the same click turns it on.
        click(view, R.id.imageViewSwitcherEnableForMessages)
        assertFalse(appManager().flashlightEnableForMessagesSwitcher)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        click(view, R.id.imageViewSwitcherEnableForMessages)
        assertTrue(appManager().flashlightEnableForMessagesSwitcher)
        assertEquals(R.drawable.orange_swicher_1_on, art(view, R.id.imageViewSwitcherEnableForMessages))
        click(view, R.id.imgViewFlashlightCallSwitcher)
        assertTrue(appManager().flashlightEnableForCallsSwitcher)
        click(view, R.id.imgViewFlashlightCallSwitcher)
        assertFalse(appManager().flashlightEnableForCallsSwitcher)
        assertEquals(R.drawable.orange_swicher_1_off, art(view, R.id.imgViewFlashlightCallSwitcher))
        // Normal mode starts on and vibrate and silent start off, so one click each gives false,
        // true, true.
        click(view, R.id.imgViewNormalModeSwitch)
        click(view, R.id.imgViewTheme1Switch)
        click(view, R.id.imgViewTheme2Switch)
        assertEquals(listOf(false, true, true), listOf(appManager().flashlightOnNormalMode,
            appManager().flashlightOnVibrateMode, appManager().flashlightOnSilentMode))
        assertEquals(R.drawable.orange_swicher_1_on, art(view, R.id.imgViewTheme2Switch))
    }

    @Test
    fun speedSliderStoresItsStepAndReopensThere() {
        // Steps 1 and 5 cover both ends used elsewhere; each step is stored on stop-tracking and a
        // newly opened tab puts the bar back on it.
        for (step in listOf(1, 5)) {
            val slider = tab().requireView().findViewById<SeekBar>(R.id.speedSlider)!!
            slider.progress = step
            shadowOf(slider).onSeekBarChangeListener.onStopTrackingTouch(slider)
            assertEquals(step, appManager().flashlightSpeedSlider)
            assertEquals(step, tab().requireView().findViewById<SeekBar>(R.id.speedSlider)!!.progress)
        }
    }

    @Test
    fun previewBlinksTheTorchAtTheStoredSpeedForTenSecondsOrUntilStopped() {
        var fragment = tab()
        click(fragment.requireView(), R.id.imgViewPreview)
        // The preview refuses with a toast while the flashlight is off.
        assertEquals("Please enable flashlight.", toast())

        appManager().flashlightEnableSwitcher = true
        // The flags are written before a new tab is opened, so the preview reads speed 4 from the
        // start.
        appManager().flashlightSpeedSlider = 4
        fragment = tab()
        val preview = fragment.requireView().findViewById<ImageView>(R.id.imgViewPreview)!!
        preview.performClick()
        // At speed 4 the torch toggles every 600 ms: on at 150, off at 750, on at 1350; the button
        // shows STOP meanwhile.
        idle(150)
        assertEquals("STOP", preview.tag)
        assertEquals(R.drawable.stop_btn, shadowOf(preview.background).createdFromResId)
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, torch(fragment))
        idle(600)
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, torch(fragment))
        idle(600)
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, torch(fragment))
        // After 10350 ms in all, past ten seconds, the run has ended by itself: the torch is off
        // and the button is back to PREVIEW.
        idle(9000)
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, torch(fragment))
        assertEquals("PREVIEW", preview.tag)
        assertEquals(R.drawable.preview_btn, shadowOf(preview.background).createdFromResId)

        idle(600)
        preview.performClick()
        idle(150)
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, torch(fragment))
        idle(600)
        // A tap during a run stops it at once and turns the torch off without waiting for the ten
        // seconds.
        preview.performClick()
        assertEquals("PREVIEW", preview.tag)
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, torch(fragment))
    }

    @Test
    fun serviceBlinksAtTheStoredSpeedUntilStopped() {
        // Speed 5 gives a 400 ms toggle: on at start, off at 400, on again at 800.
        appManager().flashlightSpeedSlider = 5
        app.startService(Intent(app, FlashlightService::class.java))
        idle()
        // Services.get finds the running instance; after stopService it returns null, while this
        // reference still lets the released camera be checked.
        val service = Services.get(FlashlightService::class.java)!!
        val cam = camera(service)!!
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, torch(service))
        idle(400)
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, torch(service))
        idle(400)
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, torch(service))
        app.stopService(Intent(app, FlashlightService::class.java))
        idle()
        assertNull(Services.get(FlashlightService::class.java))
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, cam.parameters.flashMode)
        assertTrue(shadowOf(cam).isReleased)
        assertNotNull(service)
    }
}
