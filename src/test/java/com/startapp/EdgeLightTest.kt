/*
 * Robolectric tests that drive the edge-light settings tab, the contact-lights grid and the
 * add-contact screen through their views, then read back what the app manager stored, which
 * services run and which overlays are shown. Each test starts from TestSupport.reset, opens a
 * fresh screen, clicks or releases controls through the TestSupport helpers, and asserts on stored
 * values, drawables, toasts and dialogs. Edge-light previews are picked out of TestSupport's
 * overlays by type. The nested Contacts provider is registered under the contacts authority, and
 * the rows it serves must be set in its companion before the screen that queries them is built.
 */
package com.startapp

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.provider.ContactsContract
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.skydoves.colorpickerview.ColorPickerView
import com.startapp.TestSupport.appManager
import com.startapp.TestSupport.art
import com.startapp.TestSupport.message
import com.startapp.TestSupport.release
import com.startapp.TestSupport.click
import com.startapp.TestSupport.idle
import com.startapp.TestSupport.openSettings
import com.startapp.TestSupport.toast
import com.startapp.activities.AddContactActivity
import com.startapp.activities.ContactLightsActivity
import com.startapp.customComponents.EdgeLightLayout
import com.startapp.models.ContactAndColor
import com.startapp.services.EdgeLightService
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class EdgeLightTest {

    /**
     * A getter rather than a stored value, so each access reads TestSupport.app as it stands after
     * the latest reset.
     */
    private val app get() = TestSupport.app

    /**
     * Runs before every test, so stored switches, slider values and lists written by one test do
     * not leak into the next.
     */
    @Before
    fun setUp() = TestSupport.reset()

    /**
     * Tab 0 of the settings screen is the edge-light tab; requireView throws if the fragment has
     * no view yet.
     */
    private fun edgeTab(): View = openSettings(0).second.requireView()

    /**
     * Only the overlays that are EdgeLightLayout count as previews; other overlay types are
     * ignored here.
     */
    private fun previews(): List<EdgeLightLayout> = TestSupport.overlays().filterIsInstance<EdgeLightLayout>()

    @Test
    fun mainSwitchShowsModesRunsThePreviewAndGuardsTheOtherControls() {
        val view = edgeTab()
        val modes = view.findViewById<View>(R.id.constraintLayoutEdgeLightModes)!!
        assertEquals(View.VISIBLE, modes.visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.adFrame)!!.visibility)

        click(view, R.id.imgViewEnableEdgeLight)
        assertFalse(appManager().edgeLightSwitcherState)
        assertEquals(View.GONE, modes.visibility)
        assertEquals(R.drawable.blue_swicher_1_off, art(view, R.id.imgViewEnableEdgeLight))
        assertTrue(previews().isEmpty())
        // While the light is off, each of these four controls refuses with the same toast instead
        // of acting.
        for (control in listOf(R.id.txtViewPulsating, R.id.imgViewMixColors, R.id.txtViewOneColor, R.id.imgViewContactLightsArrow)) {
            click(view, control)
            assertEquals("Please enable edge light.", toast())
        }
        // A slider released while the light is off writes nothing: the radius stays at the stored
        // 10 and the bar snaps back from 20 to 10, and style and colour mix keep their reset
        // values.
        release(view, R.id.radiusSlider, 20)
        assertEquals("BLINKING", appManager().effectStyle)
        assertFalse(appManager().colorMixSwitcherState)
        assertEquals(10, appManager().edgeLightRadius)
        assertEquals(10, view.findViewById<SeekBar>(R.id.radiusSlider)!!.progress)

        // Turning the light back on starts EdgeLightService and adds exactly one preview; the next
        // click stops the service and removes the preview again.
        click(view, R.id.imgViewEnableEdgeLight)
        assertEquals(View.VISIBLE, modes.visibility)
        assertNotNull(Services.get(EdgeLightService::class.java))
        assertEquals(1, previews().size)
        click(view, R.id.imgViewEnableEdgeLight)
        assertNull(Services.get(EdgeLightService::class.java))
        assertTrue(previews().isEmpty())
    }

    @Test
    fun modeSwitchesStoreTheirFlagsAndTheAppsSwitchPicksApps() {
        // One plain app and one app flagged FLAG_SYSTEM are installed; the picker below lists a
        // single row, so the system app is left out.
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = "com.user.app"
            applicationInfo = ApplicationInfo().apply { packageName = "com.user.app" }
        })
        pm.setApplicationIcon("com.user.app", android.graphics.drawable.ColorDrawable(Color.RED))
        pm.installPackage(PackageInfo().apply {
            packageName = "com.system.app"
            applicationInfo = ApplicationInfo().apply { packageName = "com.system.app"; flags = ApplicationInfo.FLAG_SYSTEM }
        })
        val view = edgeTab()
        // The theme 1 switch sets the vibrate-mode flag and theme 2 the silent-mode flag, each
        // starting off, while normal mode and calls start on, so one click turns them off.
        click(view, R.id.imgViewTheme1Switch)
        assertTrue(appManager().edgeLightVibrateMode)
        assertEquals(R.drawable.blue_swicher_2_on, art(view, R.id.imgViewTheme1Switch))
        click(view, R.id.imgViewNormalModeSwitch)
        assertFalse(appManager().edgeLightNormalMode)
        assertEquals(R.drawable.blue_swicher_2_off, art(view, R.id.imgViewNormalModeSwitch))
        click(view, R.id.imgViewTheme2Switch)
        assertTrue(appManager().edgeLightSilentMode)
        click(view, R.id.imgViewEnableForCallsSwitch)
        assertFalse(appManager().edgeLightSwitcherEnableForCallsState)
        click(view, R.id.imgViewEnableForMessagesSwitch)
        assertTrue(appManager().edgeLightSwitcherEnableForMessagesState)

        // Turning on the apps switch stores its flag and opens the app-picker dialog at once.
        click(view, R.id.imgViewEnableForAppsSwitcher)
        assertTrue(appManager().edgeLightSwitcherEnableForAppsState)
        val popup = ShadowDialog.getLatestDialog()
        val apps = popup.findViewById<RecyclerView>(R.id.recyclerViewOfApps)!!
        assertEquals(1, apps.adapter!!.itemCount)
        val row = apps.getChildAt(0)
        assertEquals("com.user.app", row.findViewById<TextView>(R.id.txtViewItemName)!!.text)
        click(row, R.id.imgViewSwitcher)
        // a row whose app was uninstalled since the list was built still binds
        pm.deletePackage("com.user.app")
        apps.adapter!!.notifyItemChanged(0)
        idle()
        // Only the Yes button saves the ticked package names, under the
        // PICKED_PACKAGE_NAMES_FOR_EDGE key.
        click(popup.window!!.decorView, R.id.imgViewYes)
        assertEquals(listOf("com.user.app"), appManager().getArrayListOfStrings("PICKED_PACKAGE_NAMES_FOR_EDGE"))
    }

    @Test
    fun slidersStoreTheirValueAndReopenAtTheSamePosition() {
        // The stored values are not all the bar positions: size 40 is stored as 60, opacity 55 as
        // 155 and sticker frequency 30 as 70, while radius 12 and speed 90 are stored as they are.
        var view = edgeTab()
        release(view, R.id.sizeSlider, 40)
        release(view, R.id.radiusSlider, 12)
        release(view, R.id.opacitySlider, 55)
        release(view, R.id.speedSlider, 90)
        // With the theme sticker off, the frequency slider only toasts and the stored frequency
        // keeps its reset value of 30; after the sticker switch is turned on, the same release
        // stores 70.
        release(view, R.id.stickerFrequencySlider, 30)
        assertEquals("Please enable theme sticker.", toast())
        assertEquals(30, appManager().themeStickerFrequency)
        click(view, R.id.imgViewThemeStickerSwitcher)
        release(view, R.id.stickerFrequencySlider, 30)
        assertEquals(listOf(60, 12, 155, 90, 70), listOf(appManager().edgeLightSize, appManager().edgeLightRadius,
            appManager().edgeLightOpacity, appManager().edgeLightSpeed, appManager().themeStickerFrequency))
        // Slider changes update the running preview in place rather than adding another one.
        assertEquals(1, previews().size)

        // A freshly opened tab maps the stored values back to bar positions, so 60, 155 and 70
        // reopen as 40, 55 and 30.
        view = edgeTab()
        val ids = listOf(R.id.sizeSlider, R.id.radiusSlider, R.id.opacitySlider, R.id.speedSlider, R.id.stickerFrequencySlider)
        assertEquals(listOf(40, 12, 55, 90, 30), ids.map { view.findViewById<SeekBar>(it)!!.progress })

        // With the light switched off, each bar snaps back to its stored position and the stored
        // values stay at 60, 155 and 70.
        click(view, R.id.imgViewEnableEdgeLight)
        release(view, R.id.sizeSlider, 5)
        release(view, R.id.opacitySlider, 5)
        release(view, R.id.stickerFrequencySlider, 5)
        assertEquals(listOf(40, 55, 30), listOf(R.id.sizeSlider, R.id.opacitySlider, R.id.stickerFrequencySlider)
            .map { view.findViewById<SeekBar>(it)!!.progress })
        assertEquals(listOf(60, 155, 70), listOf(appManager().edgeLightSize, appManager().edgeLightOpacity, appManager().themeStickerFrequency))
    }

    @Test
    fun effectStylesHighlightOneButtonAndColourMixShowsTheSecondColour() {
        val view = edgeTab()
        click(view, R.id.txtViewPulsating)
        assertEquals("PULSATING", appManager().effectStyle)
        // The chosen style button gets the effect_style_selector background and the others the
        // white selector, so exactly one button looks selected.
        assertEquals(R.drawable.effect_style_selector, shadowOf(view.findViewById<View>(R.id.txtViewPulsating)!!.background).createdFromResId)
        assertEquals(R.drawable.white_effect_style_selector, shadowOf(view.findViewById<View>(R.id.txtViewBlinking)!!.background).createdFromResId)
        click(view, R.id.txtViewRotating)
        assertEquals("ROTATING", appManager().effectStyle)

        // The second-colour label stays hidden until colour mix is switched on, and both it and
        // its button then become visible.
        assertEquals(View.GONE, view.findViewById<View>(R.id.txtViewColorTwo)!!.visibility)
        click(view, R.id.imgViewMixColors)
        assertTrue(appManager().colorMixSwitcherState)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.txtViewColorTwo)!!.visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.imgViewColorTwoButton)!!.visibility)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun mixedEdgeLightKeepsItsOpacityOnEveryFrame() {
        // Opacity is written straight into the store before the tab opens, so the preview built by
        // the mix click starts with 155.
        appManager().edgeLightOpacity = 155
        click(edgeTab(), R.id.imgViewMixColors)
        val light = previews().single()
        // Measuring and laying out at exactly 100 by 200 gives the preview a size; without it,
        // draw has no area to paint.
        light.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        light.layout(0, 0, 100, 200)
        val frame = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888)
        // Two frames are drawn onto a cleared bitmap, so an opacity that holds on the first frame
        // but is lost on a later one still fails; the pixel at (2, 100) lies on the left edge,
        // halfway down.
        for (i in 1..2) {
            frame.eraseColor(Color.TRANSPARENT)
            light.draw(Canvas(frame))
            assertEquals(155, Color.alpha(frame.getPixel(2, 100)))
        }
    }

    /**
     * Opens the colour dialog from the given control, fires the palette's listener with the colour
     * as if the user had picked it, then presses the given dialog button.
     */
    private fun pickColour(opener: View, id: Int, colour: Int, button: Int) {
        click(opener, id)
        val popup = ShadowDialog.getLatestDialog()
        popup.findViewById<ColorPickerView>(R.id.imgViewColorPalette)!!.fireColorListener(colour, true)
        click(popup.window!!.decorView, button)
    }

    @Test
    fun colourPickerStoresThePickedColourOnlyOnOk() {
        // Yes stores the colour and tints the swatch with a SRC_ATOP filter of that colour; Close
        // leaves the stored red untouched.
        val view = edgeTab()
        pickColour(view, R.id.txtViewOneColor, Color.RED, R.id.imgViewYes)
        assertEquals(Color.RED, appManager().edgeLightOneColor)
        assertEquals(PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP), view.findViewById<ImageView>(R.id.imgViewOneColorButton)!!.colorFilter)
        pickColour(view, R.id.txtViewOneColor, Color.BLUE, R.id.imgViewClose)
        assertEquals(Color.RED, appManager().edgeLightOneColor)

        // The second colour can only be picked once colour mix is on, and it is stored apart from
        // the first.
        click(view, R.id.imgViewMixColors)
        pickColour(view, R.id.txtViewColorTwo, Color.GREEN, R.id.imgViewYes)
        assertEquals(Color.GREEN, appManager().edgeLightColorTwo)
    }

    @Test
    fun stickerIsPickedInNumberOrderStoredAndDrawnByThePreview() {
        // Choosing a sticker while the theme sticker is off only toasts.
        val view = edgeTab()
        click(view, R.id.txtViewChooseTheSticker)
        assertEquals("Please enable theme sticker.", toast())
        click(view, R.id.imgViewThemeStickerSwitcher)
        click(view, R.id.txtViewChooseTheSticker)
        val popup = ShadowDialog.getLatestDialog()
        val stickers = popup.findViewById<RecyclerView>(R.id.recyclerViewStickers)!!
        // The dialog lists the stickers as emoji_1, emoji_2, emoji_3 in that order, so child index
        // 1 is emoji_2.
        assertEquals(listOf(R.drawable.emoji_1, R.drawable.emoji_2, R.drawable.emoji_3),
            (0 until stickers.childCount).map { shadowOf((stickers.getChildAt(it) as ImageView).drawable).createdFromResId })
        click(popup.window!!.decorView, R.id.imgViewYes)
        // Pressing Yes before any sticker is tapped toasts and saves nothing.
        assertEquals("Please choose the sticker", toast())
        stickers.getChildAt(1).performClick()
        click(popup.window!!.decorView, R.id.imgViewYes)
        assertEquals("emoji_2", appManager().themeStickerName)
        assertEquals(R.drawable.emoji_2, art(view, R.id.imgViewChosenSticker))
        // The preview's private emojiBitmapScaled field is read by reflection; a non-null value
        // shows the preview loaded the chosen sticker.
        val sticker = EdgeLightLayout::class.java.getDeclaredField("emojiBitmapScaled").apply { isAccessible = true }
        assertNotNull(sticker.get(previews().single()))
    }

    /**
     * Each contact gets the number "55500" followed by its index, the photo string "null" and red,
     * and the list is saved under CONTACTS_LIST.
     */
    private fun saveContacts(vararg names: String) {
        appManager().saveArrayList(ArrayList(names.mapIndexed { i, name -> ContactAndColor(name, "55500$i", "null", Color.RED) }), "CONTACTS_LIST")
    }

    @Test
    fun contactLightsGridAddsWithThePermissionAndDeletesOnLongPress() {
        // The arrow next to contact lights starts ContactLightsActivity.
        click(edgeTab(), R.id.imgViewContactLightsArrow)
        assertEquals(ContactLightsActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        saveContacts("Ann", "Ben")
        val activity = Robolectric.buildActivity(ContactLightsActivity::class.java).setup().get()
        val grid = activity.findViewById<RecyclerView>(R.id.recyclerViewOfContacts)!!
        // Two saved contacts give three tiles: the contacts, then an ADD tile at the end.
        assertEquals(3, grid.adapter!!.itemCount)
        assertEquals("ADD", grid.getChildAt(2).findViewById<TextView>(R.id.txtViewContactName)!!.text)

        // Tapping the ADD tile without READ_CONTACTS requests it with request code 222.
        grid.getChildAt(2).findViewById<View>(R.id.imgViewContactImage)!!.performClick()
        assertEquals(222, shadowOf(activity).lastRequestedPermission.requestCode)
        val denied = intArrayOf(android.content.pm.PackageManager.PERMISSION_DENIED)
        // A denial without rationale shows the "denied" message, a denial with rationale shows the
        // plain permission message, and a grant (result 0, PERMISSION_GRANTED) starts
        // AddContactActivity.
        activity.onRequestPermissionsResult(222, arrayOf(Manifest.permission.READ_CONTACTS), denied)
        assertEquals(app.getString(R.string.permission_read_contacts_denied), message())
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true)
        activity.onRequestPermissionsResult(222, arrayOf(Manifest.permission.READ_CONTACTS), denied)
        assertEquals(app.getString(R.string.permission_read_contacts), message())
        activity.onRequestPermissionsResult(222, arrayOf(Manifest.permission.READ_CONTACTS), intArrayOf(0))
        assertEquals(AddContactActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // a holder reused from the ADD tile for a contact does not add, and back does not delete
        val adapter = grid.adapter as com.startapp.adapters.ContactsAdapter
        // The permission is granted so that, if a tap on a contact still took the add path, it
        // would start AddContactActivity, and the null check below would catch it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        shadowOf(activity).clearNextStartedActivities()
        // A holder is bound to the ADD position and then to a contact, so a click listener left
        // over from the ADD tile would show up here.
        val reused = adapter.onCreateViewHolder(grid, 0)
        adapter.onBindViewHolder(reused, 2)
        adapter.onBindViewHolder(reused, 1)
        reused.imgViewContactImage.performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        // Rebinding to ADD and long-pressing must show no delete dialog, as the unchanged dialog
        // count checks.
        adapter.onBindViewHolder(reused, 2)
        val dialogs = ShadowDialog.getShownDialogs().size
        reused.imgViewContactImage.performLongClick()
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)

        // A long press on the first contact opens a confirm dialog; its positive button removes
        // Ann, and idle lets the removal run before the stored list is read.
        grid.getChildAt(0).findViewById<View>(R.id.imgViewContactImage)!!.performLongClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf("Ben"), appManager().getArrayList("CONTACTS_LIST").map { it.contactName })
    }

    /**
     * The rows go into the companion before the provider is set up, because the provider's
     * onCreate inserts whatever rows holds at that moment.
     */
    private fun addContactScreen(vararg rows: Pair<String, String>): AddContactActivity {
        Contacts.rows = rows.toList()
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        return Robolectric.buildActivity(AddContactActivity::class.java).setup().get()
    }

    /**
     * Idles first so the list has rebound after a search change before its rows are read.
     */
    private fun names(list: RecyclerView): List<String> {
        idle()
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.txtViewItemName)!!.text.toString() }
    }

    @Test
    fun addContactListsFiltersAndSavesThePickedContactOnce() {
        // Three rows go in (bob, then Alice twice); the screen shows Alice once and ahead of bob,
        // although she was inserted later.
        val activity = addContactScreen("bob" to "555 1", "Alice" to "555 2", "Alice" to "555 2")
        val list = activity.findViewById<RecyclerView>(R.id.recyclerViewOfContacts)!!
        assertEquals(listOf("Alice", "bob"), names(list))
        val search = activity.findViewById<EditText>(R.id.editTextContacts)!!
        // The search ignores case ("ALI" finds Alice) and matches the number without its space
        // ("5551" finds "555 1").
        search.setText("ALI")
        assertEquals(listOf("Alice"), names(list))
        search.setText("5551")
        assertEquals(listOf("bob"), names(list))

        // Done with nothing picked only toasts.
        click(activity.window.decorView, R.id.imgViewDone)
        assertEquals("Please pick some contact", toast())
        list.getChildAt(0).findViewById<View>(R.id.imgViewItem)!!.performClick()
        activity.findViewById<ColorPickerView>(R.id.imgViewColorPalette)!!.fireColorListener(Color.GREEN, true)
        click(activity.window.decorView, R.id.imgViewDone)
        // The saved number is "5551", so the space is stripped; the picked colour is stored, and
        // the screen finishes with result code 5.
        val saved = appManager().getArrayList("CONTACTS_LIST").single()
        assertEquals(listOf("bob", "5551", "null"), listOf(saved.contactName, saved.contactNumber, saved.contactBitmap))
        assertEquals(Color.GREEN, saved.contactColor)
        assertTrue(activity.isFinishing)
        assertEquals(5, shadowOf(activity).resultCode)

        // A second screen on the same store refuses a contact that is already saved, with a toast,
        // and stays open.
        val again = addContactScreen("bob" to "555 1")
        again.findViewById<RecyclerView>(R.id.recyclerViewOfContacts)!!.getChildAt(0).findViewById<View>(R.id.imgViewItem)!!.performClick()
        click(again.window.decorView, R.id.imgViewDone)
        assertEquals("This contact is already in the list of picked contacts.", toast())
        assertFalse(again.isFinishing)
    }

    @Test
    fun addContactWithoutContactsShowsItsToastAndCloses() {
        // With no contacts at all, the screen toasts, finishes, and never creates the
        // CONTACTS_LIST entry.
        val activity = addContactScreen()
        assertEquals("No contacts have been found.", toast())
        assertTrue(activity.isFinishing)
        assertNull(appManager().getArrayList("CONTACTS_LIST"))
    }

    /** The phone's contacts: an SQLite table that answers the query, its sort order included. */
    class Contacts : ContentProvider() {
        /**
         * An in-memory database built in onCreate; it lives as long as this provider instance.
         */
        private lateinit var db: SQLiteDatabase

        override fun onCreate(): Boolean {
            db = SQLiteDatabase.create(null)
            // The column names match the contacts phone columns for display name, number and
            // thumbnail; the thumbnail is never filled, so it stays null in every row.
            db.execSQL("CREATE TABLE phones (display_name TEXT, data1 TEXT, photo_thumb_uri TEXT)")
            rows.forEach { db.insert("phones", null, ContentValues().apply { put("display_name", it.first); put("data1", it.second) }) }
            return true
        }

        /**
         * The URI is ignored: any contacts URI reads the same table, and projection, selection,
         * arguments and sort order go straight to SQLite.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            db.query("phones", projection, selection, args, null, null, sort)

        /**
         * The remaining operations do nothing: no type, no insert, and zero rows deleted or
         * updated.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

        companion object {
            /**
             * Shared by every instance and kept between tests until the next addContactScreen
             * overwrites it.
             */
            var rows: List<Pair<String, String>> = emptyList()
        }
    }
}
