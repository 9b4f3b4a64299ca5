/*
 * Watches notifications posted to and removed from the status bar. For packages that match the
 * default SMS app or a user-picked list held by AppManager, it drives flashlight, edge-light and
 * smart-notification services. onNotificationPosted filters the package and uses the ringer mode
 * to choose which AppManager toggles apply. It then starts FlashlightService and EdgeLightService,
 * schedules their stop, and 500 ms later calls takeTextFromNotification. That method pulls out the
 * title and text, drops repeats using timestamps kept in fields, batches bursts from one package
 * over 1200 ms, and hands the result to showNotification. All delayed work is posted to the main
 * looper, so the fields are only touched from main-thread callbacks.
 */
package com.startapp.services

import android.app.Notification
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.provider.Telephony
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.util.Log
import com.startapp.R
import com.startapp.models.AppManager
import java.util.ArrayList

class NotificationService : NotificationListenerService() {

    private var TAG: String = "Nevenaz"
    private var startTimeForEdgeSMS: Long = 0
    /**
     * Zero means no smart notification is pending for packages outside the two special-cased ones.
     * takeTextFromNotification sets it to the current time, and onNotificationPosted resets it
     * after 5000 ms. While it is non-zero, further smart notifications for those packages are
     * skipped, the flashlight start is skipped, and the edge light is skipped for the default SMS
     * app.
     */
    private var startTimeForSMS: Long = 0
    /**
     * Time of the last smart notification shown for "com.viber.voip". A second one that arrives
     * within 150 ms of it is dropped.
     */
    private var startTimeForViber: Long = 0

    /**
     * Holds alternating title and text entries gathered during one 1200 ms batch for
     * "com.whatsapp". Titles sit at even indexes and texts at odd ones. The list stays null until
     * the first batch opens.
     */
    private var whatsAppTitlesAndTexts: ArrayList<String>? = null
    /**
     * True when no batch window is open. The first message of a burst sets it to false, and the
     * delayed batch callback sets it back to true.
     */
    private var isThisFirstWhatsAppMessageInARow: Boolean = true
    /**
     * The last chosen title and text. They persist between batches and are shown again if no new
     * pair is assigned.
     */
    private var titleWhatsApp: String = ""
    private var textWhatsApp: String = ""

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        Log.i(
            "Nevenaaaaaaa",
            "onNotificationPosted + " + sbn.packageName + " + " + sbn.notification.extras.getString(
                Notification.EXTRA_TITLE
            )
        )
        Log.i("Nevenakk", "bsyuwsbyusw " + startTimeForViber)

        Log.i(
            "Nevenakk", "startTimeForSMS " + startTimeForSMS +
                    " iii " + System.currentTimeMillis()
        )
        // Example: if the timestamp was set at 10000 ms, a notification at 15001 ms clears it and
        // smart notifications may show again, while one at 14000 ms leaves it set.
        if (((System.currentTimeMillis() - startTimeForSMS) > 5000))
            startTimeForSMS = 0
        Log.i("Nevenakk", "startTimeForSMS " + startTimeForSMS)

        // The two list helpers return false when their per-app switch is off, so in that case only
        // the default SMS package (compared case-insensitively here) passes this gate.
        if (sbn.packageName.equals(Telephony.Sms.getDefaultSmsPackage(this), true)
            || doesThisAppExistsInTheListOfAppsForEdge(sbn.packageName)
            || doesThisAppExistsInTheListOfAppsForSmartNotifications(sbn.packageName)
        ) {

            // A smart notification needs the master switch plus either the messages switch for the
            // default SMS app or the apps switch for a listed package. The SMS comparison here is
            // case-sensitive.
            if ((AppManager.getInstance(applicationContext).smartNotificationSwitcher
                        && AppManager.getInstance(applicationContext).smartNotificationEnableForMessagesSwitcher
                        && sbn.packageName.equals(Telephony.Sms.getDefaultSmsPackage(this)))
                || (AppManager.getInstance(applicationContext).smartNotificationSwitcher
                        && AppManager.getInstance(applicationContext).smartNotificationEnableForAppsSwitcher
                        && doesThisAppExistsInTheListOfAppsForSmartNotifications(sbn.packageName))
            ) {

                // Read the notification text after a short delay
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    takeTextFromNotification(sbn)
                }, 500)
                Log.i("Nevenaz", " - - - -  PRIKAZ SMART NOTIFIKACIJE")
            }

            // The edge light and flashlight settings for the current ringer mode
            val isEdgeLightEnabledInRingerMode: Boolean
            val isFlashlightEnabledInRingerMode: Boolean

            val mAudioManager = applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // The ringer mode selects which pair of AppManager settings applies. Any mode other
            // than silent, vibrate or normal turns both features off.
            when (mAudioManager.ringerMode) {
                AudioManager.RINGER_MODE_SILENT -> {
                    Log.i("Nevena", "RINGER_MODE_SILENT")
                    isEdgeLightEnabledInRingerMode = AppManager.getInstance(applicationContext).edgeLightSilentMode
                    isFlashlightEnabledInRingerMode = AppManager.getInstance(applicationContext).flashlightOnSilentMode
                }
                AudioManager.RINGER_MODE_VIBRATE -> {
                    Log.i("Nevena", "RINGER_MODE_VIBRATE")
                    isEdgeLightEnabledInRingerMode = AppManager.getInstance(applicationContext).edgeLightVibrateMode
                    isFlashlightEnabledInRingerMode = AppManager.getInstance(applicationContext).flashlightOnVibrateMode
                }
                AudioManager.RINGER_MODE_NORMAL -> {
                    Log.i("Nevena", "RINGER_MODE_NORMAL")
                    isEdgeLightEnabledInRingerMode = AppManager.getInstance(applicationContext).edgeLightNormalMode
                    isFlashlightEnabledInRingerMode = AppManager.getInstance(applicationContext).flashlightOnNormalMode
                }
                else -> {
                    isEdgeLightEnabledInRingerMode = false
                    isFlashlightEnabledInRingerMode = false
                }
            }

            if (isFlashlightEnabledInRingerMode) {
                if (AppManager.getInstance(applicationContext).flashlightEnableSwitcher) {
                    if (AppManager.getInstance(applicationContext).flashlightEnableForMessagesSwitcher) {
                        // This check runs now, before this notification's own 500 ms callback can
                        // set the timestamp, so the first message of a burst still gets the
                        // flashlight.
                        if (startTimeForSMS == 0L) {
                            val handler = Handler(Looper.getMainLooper())
                            handler.postDelayed({
                                applicationContext.startService(
                                    Intent(
                                        applicationContext,
                                        FlashlightService::class.java
                                    )
                                )
                            }, 600)
                        }
                        // The stop is scheduled 6000 ms out whether or not a start was scheduled
                        // above.
                        Log.i("NevenaNotification", "Krece flashlight!!")
                        val handler = Handler(Looper.getMainLooper())
                        handler.postDelayed({
                            applicationContext.stopService(
                                Intent(
                                    applicationContext,
                                    FlashlightService::class.java
                                )
                            )
                        }, 6000)
                    }
                }
            }

            // The messages path applies only to the default SMS package, compared
            // case-sensitively. Listed apps take the second branch below.
            val isEdgeLightEnabledForMessages =
                isEdgeLightEnabledInRingerMode &&
                AppManager.getInstance(applicationContext).edgeLightSwitcherState &&
                AppManager.getInstance(applicationContext).edgeLightSwitcherEnableForMessagesState &&
                        sbn.packageName.equals(Telephony.Sms.getDefaultSmsPackage(this))

            if (isEdgeLightEnabledForMessages
                || (isEdgeLightEnabledInRingerMode
                        && AppManager.getInstance(applicationContext).edgeLightSwitcherState
                        && AppManager.getInstance(applicationContext).edgeLightSwitcherEnableForAppsState
                        && doesThisAppExistsInTheListOfAppsForEdge(sbn.packageName))
            ) {

                Log.i("Nevenakk", "startTimeForSMS, edgeLight: " + startTimeForSMS)
                // Listed apps always start the edge light. The default SMS app does so only while
                // no smart notification timestamp is set. As with the flashlight, the check runs
                // before this notification's delayed text read.
                if (!(startTimeForSMS != 0L
                            && sbn.packageName.equals(Telephony.Sms.getDefaultSmsPackage(this)))
                ) {
                    // The flag is set before startService, so it is already in place when the
                    // service is started.
                    AppManager.getInstance(applicationContext).setIsThisANotification(true)

                    val handler = Handler(Looper.getMainLooper())
                    applicationContext.startService(
                        Intent(
                            applicationContext,
                            EdgeLightService::class.java
                        )
                    )
                    Log.i("Nevena", "EdgeLight -> startservice, a sad ce i handler()")
                    // The edge light is stopped 7000 ms after this start, however many
                    // notifications arrived in between.
                    handler.postDelayed({
                        applicationContext.stopService(
                            Intent(
                                applicationContext,
                                EdgeLightService::class.java
                            )
                        )
                    }, 7000)

                }
            }
        }
    }

    /**
     * For any matching package, all three services are stopped, even if this notification never
     * started them.
     */
    override fun onNotificationRemoved(sbn: StatusBarNotification, rankingMap: RankingMap?) {
        super.onNotificationRemoved(sbn, rankingMap)
        Log.i("NevenaNotification", "onNotificationRemoved")
        if ((sbn.packageName.equals(Telephony.Sms.getDefaultSmsPackage(this))
                    || doesThisAppExistsInTheListOfAppsForSmartNotifications(sbn.packageName))
            || doesThisAppExistsInTheListOfAppsForEdge(sbn.packageName)
        ) {
            Log.i("NevenaNotification", "onNotificationRemoved prosao uslov")
            applicationContext.stopService(Intent(applicationContext, EdgeLightService::class.java))
            applicationContext.stopService(Intent(applicationContext, FlashlightService::class.java))
            applicationContext.stopService(
                Intent(
                    applicationContext,
                    SmartNotificationService::class.java
                )
            )
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_STICKY only matters if the service is also started through startService; binding
        // as a listener does not call onStartCommand.
        return START_STICKY
    }

    /**
     * The AppManager fields are written before the start, so they already hold the new title, text
     * and package when SmartNotificationService is started.
     */
    private fun showNotification(title: String?, text: String?, packageName: String?) {
        Log.i("Nevena", "showNotification in Notification Service")
        AppManager.getInstance(applicationContext).notificationTitle = title
        AppManager.getInstance(applicationContext).notificationText = text
        AppManager.getInstance(applicationContext).notificationPackageName = packageName
        applicationContext.startService(
            Intent(
                applicationContext,
                SmartNotificationService::class.java
            )
        )
    }

    private fun takeTextFromNotification(sbn: StatusBarNotification) {
        // The title is null when the extra is absent or is not a plain String.
        val title = sbn.notification.extras.getString(Notification.EXTRA_TITLE)
        val text: String?
        if (sbn.packageName.equals("com.whatsapp", true)) {
            // WhatsApp's text may be styled, which getString would read as null.
            text = sbn.notification.extras.getCharSequence("android.text")?.toString()
        } else {
            if (sbn.notification.tickerText != null) {
                // Ticker text of the form "Sender: hello" becomes "hello". The +2 skips the first
                // colon and the single character after it, if there is one.
                text = sbn.notification.tickerText.toString().let {
                    // Example: for "A:" the colon is at index 1, and 1 + 2 = 3 is clamped to the
                    // length 2, so the text becomes an empty string rather than throwing.
                    if (it.contains(":")) {
                        it.substring(minOf(it.indexOf(":") + 2, it.length))
                    } else {
                        it
                    }
                }
            } else {
                // With no ticker text, the text stays null, and each package branch below handles
                // that in its own way.
                text = null
            }
        }

        Log.i(TAG, "PACKAGE NAME: " + sbn.packageName)
        if (title == null)
            Log.i(TAG, "TITLE: prazan naziv")
        else
            Log.i(TAG, "TITLE: " + title)
        if (text == null)
            Log.i(TAG, "TEXT: prazna poruka")
        else
            Log.i(TAG, "TEXT: " + text)

        // Example: if the last one was shown at 1000 ms, a notification at 1100 ms (100 ms later)
        // returns early, and one at 1200 ms is shown. A null text shows nothing and leaves the
        // timestamp unchanged.
        if (sbn.packageName.equals("com.viber.voip", true)) {
            if (startTimeForViber != 0L) {
                if ((System.currentTimeMillis() - startTimeForViber) <= 150)
                    return
            }
            if (text != null) {
                showNotification(title, text, sbn.packageName)
                startTimeForViber = System.currentTimeMillis()
            } else return
        } else if (sbn.packageName.equals("com.whatsapp", true)) {

            // The first message opens a 1200 ms window and records its pair. Messages that arrive
            // while the window is open only append their pairs.
            if (isThisFirstWhatsAppMessageInARow) {
                isThisFirstWhatsAppMessageInARow = false
                whatsAppTitlesAndTexts = ArrayList()
                whatsAppTitlesAndTexts!!.add(title)
                whatsAppTitlesAndTexts!!.add(text!!)

                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    if (whatsAppTitlesAndTexts != null) {
                        val size = whatsAppTitlesAndTexts!!.size
                        // Entries always come in pairs, so the size is 2 or at least 4. Example:
                        // three pairs give a size of 6, and indexes 2 and 3 select the second
                        // pair. A size of 4 selects the first pair.
                        if (size > 3) {
                            // Take the next-to-last title and text pair
                            titleWhatsApp = whatsAppTitlesAndTexts!!.get(size - 4)
                            textWhatsApp = whatsAppTitlesAndTexts!!.get(size - 3)
                        }

                        if (size == 2) {
                            // Only one title and text pair was collected
                            titleWhatsApp = whatsAppTitlesAndTexts!!.get(0)
                            textWhatsApp = whatsAppTitlesAndTexts!!.get(1)
                        }

                        // Shows whichever pair was assigned, then empties the list so the next
                        // window starts fresh.
                        showNotification(titleWhatsApp, textWhatsApp, sbn.packageName)

                        whatsAppTitlesAndTexts!!.clear()
                    }
                    isThisFirstWhatsAppMessageInARow = true
                }, 1200)


            } else {
                // After the first window, the list always exists, so later pairs are never lost to
                // the null check.
                if (whatsAppTitlesAndTexts != null) {
                    whatsAppTitlesAndTexts!!.add(title);
                    whatsAppTitlesAndTexts!!.add(text!!);
                }
            }
            // Returning here means the SMS timestamp is never set for this package.
            return
        } else {
            // The default SMS app and all other listed apps share this one timestamp. Only
            // onNotificationPosted clears it, once 5000 ms have passed.
            if (startTimeForSMS != 0L) return
            if (title != null && text != null) {
                // The default SMS package is passed on even when the notification came from
                // another listed app.
                showNotification(title, text, Telephony.Sms.getDefaultSmsPackage(this))
                startTimeForSMS = System.currentTimeMillis()
            } else if (!(title != null && text != null)) {
                // When the title or the text is missing, placeholder strings from resources are
                // shown instead, and the timestamp is still set.
                showNotification(
                    getString(R.string.smart_message_no_data_title),
                    getString(R.string.smart_message_no_data_text),
                    Telephony.Sms.getDefaultSmsPackage(this)
                )
                startTimeForSMS = System.currentTimeMillis()
            } else return
        }

    }

    /**
     * Returns true only when the apps switch is on and the stored list has an exact,
     * case-sensitive match. A null list gives false.
     */
    private fun doesThisAppExistsInTheListOfAppsForEdge(checkedApp: String): Boolean {
        if (AppManager.getInstance(applicationContext).edgeLightSwitcherEnableForAppsState) {
            val listOfAppsForEdge: ArrayList<String>? =
                AppManager.getInstance(applicationContext)
                    .getArrayListOfStrings("PICKED_PACKAGE_NAMES_FOR_EDGE")
            if (listOfAppsForEdge != null) {
                for (packageName: String? in listOfAppsForEdge) {
                    if (checkedApp == packageName)
                        return true
                }
            }
        }
        return false
    }

    /**
     * Works the same way as the edge check, using the smart-notification apps switch and its own
     * stored list.
     */
    private fun doesThisAppExistsInTheListOfAppsForSmartNotifications(checkedApp: String): Boolean {
        if (AppManager.getInstance(applicationContext).smartNotificationEnableForAppsSwitcher) {
            val listOfAppsForSmartNotifications: ArrayList<String>? =
                AppManager.getInstance(applicationContext)
                    .getArrayListOfStrings("PICKED_PACKAGE_NAMES_FOR_SMART_NOTIFICATIONS")
            if (listOfAppsForSmartNotifications != null) {
                for (packageName: String? in listOfAppsForSmartNotifications) {
                    if (checkedApp == packageName)
                        return true
                }
            }
        }
        return false
    }

    /**
     * Only logs the connection. No state is reset here.
     */
    override fun onListenerConnected() {
        super.onListenerConnected()
        Log.i("NevenaNotification", "onListenerConnected")
    }

    /**
     * Only logs. Delayed callbacks already posted still run on the main looper.
     */
    override fun onListenerDisconnected() {
        super.onListenerDisconnected()
        Log.i("NevenaNotification", "onListenerDisconnected")
    }

}
