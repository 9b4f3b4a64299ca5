/*
 * Robolectric tests that drive the app's call and notification handling from outside: phone-state
 * broadcasts, notifications posted straight to a created NotificationService, and clicks on the
 * smart-notification settings tab. Results are read back from three places: which services
 * Services.get finds, which SmartNotificationLayout overlays TestSupport.overlays returns, and
 * AppManager values. idle() and idle(ms) run queued work and let time pass, so the delays between
 * posts and checks are part of each case.
 */
package com.startapp

import android.app.Notification
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioManager
import android.os.Process
import android.service.notification.StatusBarNotification
import android.telephony.TelephonyManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.startapp.TestSupport.appManager
import com.startapp.TestSupport.click
import com.startapp.TestSupport.idle
import com.startapp.TestSupport.openSettings
import com.startapp.call.PhoneCallReceiver
import com.startapp.customComponents.SmartNotificationLayout
import com.startapp.models.ContactAndColor
import com.startapp.services.EdgeLightService
import com.startapp.services.FlashlightService
import com.startapp.services.NotificationService
import com.startapp.services.SmartNotificationService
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTelephony
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class CallsAndNotificationsTest {

    private val app get() = TestSupport.app

    @Before
    fun setUp() {
        // TestSupport.reset runs before each test. After it, com.sms is set as the default SMS
        // app, which is the package the message test posts from.
        TestSupport.reset()
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.sms")
    }

    /**
     * Sends the broadcast a call-state change brings and runs the resulting work before returning;
     * the number may be left null for a state with no caller.
     */
    private fun phone(state: String, number: String? = null) {
        app.sendBroadcast(Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
            .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number))
        idle()
    }

    /**
     * Returns [edge light running, torch running], the pair that every lighting check compares
     * against.
     */
    private fun lit(): List<Boolean> =
        listOf(Services.get(EdgeLightService::class.java) != null, Services.get(FlashlightService::class.java) != null)

    @Test
    fun incomingCallLightsTheEdgeInTheContactsColourAndTheTorchUntilItEnds() {
        // The saved number is 5550100 while the call comes in as +1 555-0100; the green assertion
        // shows the two are matched despite the formatting.
        appManager().saveArrayList(arrayListOf(ContactAndColor("Ann", "5550100", "null", Color.GREEN)), "CONTACTS_LIST")
        appManager().flashlightEnableSwitcher = true
        appManager().flashlightEnableForCallsSwitcher = true
        phone(TelephonyManager.EXTRA_STATE_RINGING, "+1 555-0100")
        assertEquals(listOf(true, true), lit())
        assertEquals(Color.GREEN, appManager().edgeLightContactColor)
        // Answering turns both lights off and puts the contact colour back to -1.
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK)
        assertEquals(listOf(false, false), lit())
        assertEquals(-1, appManager().edgeLightContactColor)
        phone(TelephonyManager.EXTRA_STATE_IDLE)

        // A number with no saved contact still lights both, but leaves the colour at -1.
        phone(TelephonyManager.EXTRA_STATE_RINGING, "5550199")
        assertEquals(listOf(true, true), lit())
        assertEquals(-1, appManager().edgeLightContactColor)
        // IDLE straight after RINGING, which is a missed call, also turns both off.
        phone(TelephonyManager.EXTRA_STATE_IDLE)
        assertEquals(listOf(false, false), lit())
    }

    @Test
    fun silentAndVibrateModesFollowTheirOwnSwitches() {
        val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // In silent mode nothing lights with the default switches.
        audio.ringerMode = AudioManager.RINGER_MODE_SILENT
        phone(TelephonyManager.EXTRA_STATE_RINGING, "1")
        assertEquals(listOf(false, false), lit())
        phone(TelephonyManager.EXTRA_STATE_IDLE)
        // edgeLightSilentMode brings back the edge light only; the torch switches are still off.
        appManager().edgeLightSilentMode = true
        phone(TelephonyManager.EXTRA_STATE_RINGING, "1")
        assertEquals(listOf(true, false), lit())
        phone(TelephonyManager.EXTRA_STATE_IDLE)

        // In vibrate mode, flashlightOnVibrateMode lights the torch while the edge light stays
        // off.
        audio.ringerMode = AudioManager.RINGER_MODE_VIBRATE
        appManager().flashlightEnableSwitcher = true
        appManager().flashlightEnableForCallsSwitcher = true
        appManager().flashlightOnVibrateMode = true
        phone(TelephonyManager.EXTRA_STATE_RINGING, "1")
        assertEquals(listOf(false, true), lit())
        phone(TelephonyManager.EXTRA_STATE_IDLE)
    }

    @Test
    fun phoneStatesBecomeTheSixCallEvents() {
        val events = ArrayList<String>()
        // Each callback is recorded as text, so the expected list shows both the order of events
        // and the number each one got.
        val receiver = object : PhoneCallReceiver() {
            override fun onIncomingCallReceived(ctx: Context, number: String?, start: Date) { events.add("received $number") }
            override fun onIncomingCallAnswered(ctx: Context, number: String?, start: Date) { events.add("answered $number") }
            override fun onIncomingCallEnded(ctx: Context, number: String?, start: Date, end: Date) { events.add("ended $number") }
            override fun onOutgoingCallStarted(ctx: Context, number: String?, start: Date) { events.add("outgoing $number") }
            override fun onOutgoingCallEnded(ctx: Context, number: String?, start: Date, end: Date) { events.add("outgoing ended $number") }
            override fun onMissedCall(ctx: Context, number: String?, start: Date) { events.add("missed $number") }
        }
        fun state(s: String, number: String? = null) = receiver.onReceive(app, Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
            .putExtra(TelephonyManager.EXTRA_STATE, s).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number))
        // The expected list assumes the shared last state is IDLE when this RINGING arrives; a
        // RINGING left over from earlier would drop the first event.
        state(TelephonyManager.EXTRA_STATE_RINGING, "1")
        // The same state again without a number is ignored, so "received 1" appears once and
        // "answered" still gets 1 from the saved number.
        state(TelephonyManager.EXTRA_STATE_RINGING)
        state(TelephonyManager.EXTRA_STATE_OFFHOOK)
        state(TelephonyManager.EXTRA_STATE_IDLE)
        // RINGING then IDLE with no OFFHOOK between them reports "missed 2".
        state(TelephonyManager.EXTRA_STATE_RINGING, "2")
        state(TelephonyManager.EXTRA_STATE_IDLE)
        // The outgoing number comes first in its own broadcast, and the OFFHOOK that follows,
        // coming from IDLE, makes this an outgoing call.
        receiver.onReceive(app, Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "3"))
        state(TelephonyManager.EXTRA_STATE_OFFHOOK)
        state(TelephonyManager.EXTRA_STATE_IDLE)
        assertEquals(listOf("received 1", "answered 1", "ended 1", "received 2", "missed 2", "outgoing 3", "outgoing ended 3"), events)
    }

    /**
     * Wraps a built notification the way the system posts one, with pkg as both package names, id
     * 1 and no tag.
     */
    private fun notification(pkg: String, title: String, text: CharSequence, ticker: String? = null): StatusBarNotification {
        val n = Notification.Builder(app, "chat").setSmallIcon(R.drawable.logo)
            .setContentTitle(title).setContentText(text).setTicker(ticker).build()
        return StatusBarNotification(pkg, pkg, 1, null, 0, 0, n, Process.myUserHandle(), null, 0L)
    }

    private fun card(): Pair<String, String>? {
        // Gives null when no card is shown, and also when more than one is.
        val layout = TestSupport.overlays().filterIsInstance<SmartNotificationLayout>().singleOrNull() ?: return null
        return layout.findViewById<TextView>(R.id.txtViewTitle)!!.text.toString() to layout.findViewById<TextView>(R.id.txtViewContent)!!.text.toString()
    }

    /**
     * Created directly instead of bound by the system, so the tests can call onNotificationPosted
     * and onNotificationRemoved themselves.
     */
    private fun listener(): NotificationService = Robolectric.buildService(NotificationService::class.java).create().get()

    @Test
    fun smsShowsOneCardPerFiveSecondsAndLightsTheEdgeForSevenSeconds() {
        appManager().smartNotificationSwitcher = true
        appManager().smartNotificationEnableForMessagesSwitcher = true
        appManager().edgeLightSwitcherEnableForMessagesState = true
        val service = listener()
        // The edge light starts within the first idle, while the card only shows after 600 ms.
        service.onNotificationPosted(notification("com.sms", "Mom", "hello", "Mom: hello"))
        idle()
        assertNotNull(Services.get(EdgeLightService::class.java))
        idle(600)
        assertEquals("Mom" to "hello", card())
        // The card is taken down by stopping its service, so the next post would have to show a
        // new one.
        app.stopService(Intent(app, SmartNotificationService::class.java))
        // A second SMS within five seconds of the first card shows none, and seven seconds later
        // the edge light has gone too.
        service.onNotificationPosted(notification("com.sms", "Mom", "again", "Mom: again"))
        idle(7000)
        assertNull(card())
        assertNull(Services.get(EdgeLightService::class.java))

        // A package that is neither the SMS app nor picked lights nothing and shows no card.
        service.onNotificationPosted(notification("com.other", "Ad", "buy", "Ad: buy"))
        idle(1000)
        assertEquals(listOf(false, false), lit())
        assertNull(card())
    }

    @Test
    fun pickedAppsLightAndShowAndRemovalStopsEverything() {
        appManager().smartNotificationSwitcher = true
        appManager().smartNotificationEnableForAppsSwitcher = true
        appManager().edgeLightSwitcherEnableForAppsState = true
        // The same package is picked for both the cards and the edge light.
        appManager().saveArrayListOfStrings(arrayListOf("com.chat"), "PICKED_PACKAGE_NAMES_FOR_SMART_NOTIFICATIONS")
        appManager().saveArrayListOfStrings(arrayListOf("com.chat"), "PICKED_PACKAGE_NAMES_FOR_EDGE")
        val service = listener()
        val post = notification("com.chat", "Team", "standup", "Team: standup")
        service.onNotificationPosted(post)
        idle(600)
        assertEquals("Team" to "standup", card())
        assertNotNull(Services.get(EdgeLightService::class.java))
        // Taking the notification away removes the card and leaves Services.running empty.
        service.onNotificationRemoved(post, null)
        idle()
        assertNull(card())
        assertTrue(Services.running.isEmpty())
    }

    @Test
    fun whatsAppShowsOneCardPerBurstWithTitleAndTextInPlace() {
        appManager().smartNotificationSwitcher = true
        appManager().smartNotificationEnableForAppsSwitcher = true
        appManager().saveArrayListOfStrings(arrayListOf("com.whatsapp"), "PICKED_PACKAGE_NAMES_FOR_SMART_NOTIFICATIONS")
        val service = listener()
        // Without a ticker, the card takes its title and text from the notification itself and is
        // shown by 2000 ms.
        service.onNotificationPosted(notification("com.whatsapp", "Ann", "hi"))
        idle(2000)
        assertEquals("Ann" to "hi", card())
        app.stopService(Intent(app, SmartNotificationService::class.java))
        idle()

        // Three posts 100 ms apart give one card, which holds the second post's title and text.
        service.onNotificationPosted(notification("com.whatsapp", "Ann", "one"))
        idle(100)
        service.onNotificationPosted(notification("com.whatsapp", "Ben", "two"))
        idle(100)
        service.onNotificationPosted(notification("com.whatsapp", "Cat", "three"))
        idle(2000)
        assertEquals("Ben" to "two", card())
        app.stopService(Intent(app, SmartNotificationService::class.java))
        idle()

        // styled text is read as its plain words
        val styled = android.text.SpannableString("bold")
        // The span covers all four letters.
        styled.setSpan(android.text.style.StyleSpan(android.graphics.Typeface.BOLD), 0, 4, 0)
        service.onNotificationPosted(notification("com.whatsapp", "Dan", styled))
        idle(2000)
        assertEquals("Dan" to "bold", card())
    }

    @Test
    fun smartNotificationsTabShowsTheTestCardInThePickedTheme() {
        // openSettings(3) returns a pair whose second element is the shown fragment; its view
        // holds the switches clicked below.
        val view = openSettings(3).second.requireView()
        val modes = view.findViewById<View>(R.id.constraintLayoutSmartNotificationModes)!!
        // With the feature off, the mode options are hidden and the ad frame stays hidden too.
        assertEquals(View.GONE, modes.visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.adFrame)!!.visibility)
        // Switching on shows the mode options and at once puts up a card with the test title and
        // content.
        click(view, R.id.imgViewSmartNotificationSwitcher)
        assertTrue(appManager().smartNotificationSwitcher)
        assertEquals(View.VISIBLE, modes.visibility)
        assertEquals(app.getString(R.string.test_mesage_title) to app.getString(R.string.test_message_content), card())

        // Picking theme 2 stores 2 and checks only the second radio drawable. It also restyles the
        // card already on screen, both its background and its title colour.
        click(view, R.id.txtViewTheme2)
        assertEquals(2, appManager().numberOfThemePicked)
        val checked = listOf(R.id.imgViewTheme1Switch, R.id.imgViewTheme2Switch, R.id.imgViewTheme3Switch)
            .map { shadowOf(view.findViewById<ImageView>(it)!!.drawable).createdFromResId }
        assertEquals(listOf(R.drawable.pink_radio_btn_not_checked, R.drawable.pink_radio_btn_checked, R.drawable.pink_radio_btn_not_checked), checked)
        val layout = TestSupport.overlays().filterIsInstance<SmartNotificationLayout>().single()
        assertEquals(R.drawable.widget_holder_2, shadowOf(layout.findViewById<View>(R.id.constraintLayoutNotification)!!.background).createdFromResId)
        assertEquals(app.getColor(R.color.notification_theme_2_text_color), layout.findViewById<TextView>(R.id.txtViewTitle)!!.currentTextColor)

        // Turning on the apps switch opens the app picker, and confirming with nothing ticked
        // stores an empty list.
        click(view, R.id.imgViewEnableForAppsSwitcher)
        assertTrue(appManager().smartNotificationEnableForAppsSwitcher)
        val popup = ShadowDialog.getLatestDialog()
        assertNotNull(popup.findViewById<RecyclerView>(R.id.recyclerViewOfApps))
        click(popup.window!!.decorView, R.id.imgViewYes)
        assertEquals(emptyList<String>(), appManager().getArrayListOfStrings("PICKED_PACKAGE_NAMES_FOR_SMART_NOTIFICATIONS"))

        // Switching off hides the options again and removes the test card.
        click(view, R.id.imgViewSmartNotificationSwitcher)
        assertEquals(View.GONE, modes.visibility)
        assertNull(card())
    }
}
