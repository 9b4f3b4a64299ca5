/*
 * Robolectric tests for the home screen and the screens it leads to: start-up loading,
 * permissions, the settings header, rating, sharing, store links, the privacy URL, the
 * protected-apps dialog, and the cache file provider. Most tests click a home button and read the
 * next started intent from the shadow application; dialogs are read through the Robolectric dialog
 * shadows. Repeated taps on the same button are spaced by idle(600), since the feedback button
 * ignores a quick second tap. TestSupport.reset runs before each test, but state saved within one
 * test, such as the protected-apps choice, carries over between its own home screens.
 */
package com.startapp

import android.Manifest
import android.app.AlertDialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Typeface
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.RatingBar
import com.startapp.activities.HomeActivity
import com.startapp.activities.PermissionsActivity
import com.startapp.activities.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileNotFoundException

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    private val app get() = TestSupport.app

    @Before
    fun setUp() = TestSupport.reset()

    /**
     * setup runs the activity through create, start and resume, so its views and start-up work are
     * live.
     */
    private fun home(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    /**
     * Pops the next started intent; it is null when nothing was started.
     */
    private fun next(): Intent = shadowOf(app).nextStartedActivity

    @Test
    fun startOverridesFontsAndRunsOutTheLoadingScreen() {
        // The default typeface already names the raleway file before any home screen is built.
        assertEquals("raleway_regular.ttf", shadowOf(Typeface.DEFAULT).fontDescription.familyName)
        val activity = home()
        val loading = activity.findViewById<View>(R.id.loadingScreenStart)!!
        // The loading screen runs on real time, so the loop idles the main looper and sleeps in
        // real 20 ms steps, giving up after 20 seconds of wall clock.
        val deadline = System.currentTimeMillis() + 20000
        while (loading.visibility == View.VISIBLE && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(View.INVISIBLE, loading.visibility)
        // Once the loading screen is hidden, the progress bar stands at 90.
        assertEquals(90, activity.findViewById<ProgressBar>(R.id.progress)!!.progress)
        // the native ad is requested, and with no ad server its failure hides the frame
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.adFrame)!!.visibility)
    }

    @Test
    fun logoOpensPermissionsWhichGoesOnToSettingsOnlyWithAllGrants() {
        home().findViewById<View>(R.id.imgViewLogo)!!.performClick()
        assertEquals(PermissionsActivity::class.java.name, next().component!!.className)

        // With phone state and overlay granted but notification access missing, the permissions
        // screen stays open and labels each button with its state.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true)
        val waiting = Robolectric.buildActivity(PermissionsActivity::class.java).setup().get()
        assertTrue(!waiting.isFinishing)
        assertEquals("Notification access: tap to grant", waiting.findViewById<Button>(R.id.btnNotificationAccess)!!.text)
        assertEquals("Phone state: granted", waiting.findViewById<Button>(R.id.btnPhoneState)!!.text)
        waiting.findViewById<Button>(R.id.btnNotificationAccess)!!.performClick()
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, next().action)

        // With every grant in place, the permissions screen goes straight on to SettingsActivity
        // and finishes.
        TestSupport.grantAll()
        val done = Robolectric.buildActivity(PermissionsActivity::class.java).setup().get()
        assertEquals(SettingsActivity::class.java.name, next().component!!.className)
        assertTrue(done.isFinishing)
    }

    @Test
    fun settingsHeaderShowsAndHighlightsItsTabAndTheScreenClosesCleanly() {
        val (controller, _) = TestSupport.openSettings(0)
        val activity = controller.get()
        // Tapping the flashlight header moves the pager to page 2, colours that header as selected
        // and the others as normal, and swaps in the orange header background.
        TestSupport.click(activity.window.decorView, R.id.txtViewFlashLightFirstPart)
        assertEquals(2, activity.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewpager)!!.currentItem)
        assertEquals(activity.getColor(R.color.selected_header_text_color),
            activity.findViewById<TextView>(R.id.txtViewFlashLightFirstPart)!!.currentTextColor)
        assertEquals(activity.getColor(R.color.header_text_color),
            activity.findViewById<TextView>(R.id.txtViewEdgeLightFirstPart)!!.currentTextColor)
        assertEquals(R.drawable.orange_top_holder, TestSupport.art(activity.window.decorView, R.id.imgViewHeaderBackground))

        activity.findViewById<View>(R.id.imgViewHome)!!.performClick()
        assertTrue(activity.isFinishing)
        // The controller takes the finished activity through pause, stop and destroy, which must
        // not throw.
        controller.pause().stop().destroy()
        assertTrue(activity.isDestroyed)
    }

    private fun rate(activity: HomeActivity, stars: Float) {
        activity.findViewById<View>(R.id.imgViewFeedback)!!.performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The dialog's custom view holds the rating bar as its first child; idle lets it lay out
        // before its width is read.
        val bar = (shadowOf(dialog).view as ViewGroup).getChildAt(0) as RatingBar
        TestSupport.idle()
        // as wide as its five stars, not the dialog, so a touch lands on the star it is over
        assertEquals(RatingBar(activity).apply { measure(0, 0) }.measuredWidth, bar.width)
        bar.rating = stars
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idle()
    }

    @Test
    fun feedbackRatesToTheStoreOrToMailAndIgnoresAQuickSecondTap() {
        val activity = home()
        // Five stars go to the store page; two stars go to a mail address instead.
        rate(activity, 5f)
        assertEquals(Uri.parse("market://details?id=com.startapp"), next().data)
        TestSupport.idle(600)
        rate(activity, 2f)
        assertEquals(Uri.parse("mailto:feedback@example.com"), next().data)

        TestSupport.idle(600)
        val shown = ShadowDialog.getShownDialogs().size
        // Two taps in a row show only one more dialog, so the second tap is ignored.
        activity.findViewById<View>(R.id.imgViewFeedback)!!.performClick()
        activity.findViewById<View>(R.id.imgViewFeedback)!!.performClick()
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size)
        // Cancelling the rating dialog starts nothing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        TestSupport.idle()
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun shareOpensTheChooserWithTheStoreLink() {
        home().findViewById<View>(R.id.imgViewShareApp)!!.performClick()
        val chooser = next()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The chooser wraps a send intent whose text is the store page link for this package.
        assertEquals("https://play.google.com/store/apps/details?id=com.startapp", shared.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun moreAppsFallsBackFromTheMarketToTheWebAndThenToAToast() {
        val activity = home()
        // With activity checks off, the market search intent starts as is.
        activity.findViewById<View>(R.id.imgViewMoreApps)!!.performClick()
        assertEquals("market://search?q=pub:StartApp", next().dataString)

        // Once activity checks are on, an intent no activity resolves fails; the market intent
        // then fails, and the web URL, which a browser entry resolves, is started instead.
        shadowOf(app).checkActivities(true)
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:StartApp"))
        shadowOf(app.packageManager).addResolveInfoForIntent(web, android.content.pm.ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        TestSupport.idle(600)
        activity.findViewById<View>(R.id.imgViewMoreApps)!!.performClick()
        assertEquals(web.data, next().data)

        // With the browser gone, neither intent resolves and the gp_error toast shows.
        shadowOf(app.packageManager).removeResolveInfosForIntent(web, "browser")
        TestSupport.idle(600)
        activity.findViewById<View>(R.id.imgViewMoreApps)!!.performClick()
        assertEquals(app.getString(R.string.gp_error), TestSupport.toast())
    }

    @Test
    fun privacyPolicyOpensItsUrl() {
        home().findViewById<View>(R.id.imgViewPrivacyPolicy)!!.performClick()
        val intent = next()
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(app.getString(R.string.privacyPolicyUrl), intent.dataString)
    }

    @Test
    fun protectedAppsDialogShowsOnceOnThatMakersPhone() {
        // On the default maker, no protected-apps dialog appears.
        home()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        ShadowBuild.setManufacturer("HUAWEI")
        // With activity checks on, the vendor screen behind the positive button does not resolve,
        // so a second dialog explaining protected apps appears instead.
        shadowOf(app).checkActivities(true)
        home()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idle()
        val explanation = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(explanation !== dialog)
        assertTrue(shadowOf(explanation).message.contains("Protected apps"))

        // After the dialog was answered once, a new home screen does not show it again, even with
        // the dialog shadows cleared.
        ShadowAlertDialog.reset()
        home()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun protectedAppsButtonOpensTheVendorScreen() {
        // The maker name is matched in either case; upper case in the test above and lower case
        // here both show the dialog.
        ShadowBuild.setManufacturer("huawei")
        val activity = home()
        // The positive button opens the vendor's protection screen and toasts how to find the app
        // in its list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idle()
        assertEquals(ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            next().component)
        assertEquals("Find Edge Light in the list and turn it on.", TestSupport.toast())
        assertNotNull(activity)
    }

    @Test
    fun cachedFileProviderServesCacheFilesOnly() {
        // The file is seven bytes, which the SIZE column must report.
        File(app.cacheDir, "shot.png").writeText("picture")
        val resolver = app.contentResolver
        val uri = Uri.parse("content://com.startapp.provider/shot.png")
        assertEquals("picture", resolver.openInputStream(uri)!!.reader().readText())
        // The type comes from the png extension, and the query returns the file's name and size.
        assertEquals("image/png", resolver.getType(uri))
        resolver.query(uri, null, null, null, null)!!.use {
            it.moveToFirst()
            assertEquals("shot.png", it.getString(it.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)))
            assertEquals(7L, it.getLong(it.getColumnIndex(MediaStore.Images.Media.SIZE)))
        }
        // A parent path and a path in a subdirectory must both fail with FileNotFoundException;
        // reaching the throw means the file was opened.
        for (outside in listOf("content://com.startapp.provider/..", "content://com.startapp.provider/dir/shot.png")) {
            try {
                resolver.openInputStream(Uri.parse(outside))
                throw AssertionError(outside)
            } catch (expected: FileNotFoundException) {
            }
        }
    }
}
