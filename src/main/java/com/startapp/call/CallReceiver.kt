/*
 * Reacts to call-state callbacks from PhoneCallReceiver by starting and stopping the edge-light
 * and flashlight services. When an incoming call rings, the current ringer mode selects which
 * per-mode settings in AppManager apply. Each effect also needs both its master switch and its
 * for-calls switch. Before the edge-light service starts, the caller's number is matched against a
 * saved contacts list, and a match stores that contact's color in AppManager. Answered, ended and
 * missed incoming calls stop both services, while outgoing calls are only logged.
 */
package com.startapp.call

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.telephony.PhoneNumberUtils
import android.util.Log
import com.startapp.models.AppManager
import com.startapp.services.EdgeLightService
import com.startapp.services.FlashlightService
import java.util.Date

class CallReceiver : PhoneCallReceiver() {
    override fun onIncomingCallReceived(
        ctx: Context,
        number: String?,
        start: Date
    ) {
        Log.i("Jane", "onIncomingCallReceived")
        // Records in AppManager that the current alert comes from a call rather than a
        // notification.
        AppManager.getInstance(ctx).setIsThisANotification(false)
        // Both flags stay false for any ringer mode other than the three handled below, so neither
        // effect starts then.
        var shouldUseEdgeLight = false
        var shouldUseFlashlight = false
        val audioManager = ctx.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // For example, in vibrate mode only edgeLightVibrateMode and flashlightOnVibrateMode
        // decide whether the effects are used.
        when (audioManager.ringerMode) {
            AudioManager.RINGER_MODE_SILENT -> {
                Log.i("Jane", "RINGER_MODE_SILENT")
                shouldUseEdgeLight = AppManager.getInstance(ctx).edgeLightSilentMode
                shouldUseFlashlight = AppManager.getInstance(ctx).flashlightOnSilentMode
            }
            AudioManager.RINGER_MODE_VIBRATE -> {
                Log.i("Jane", "RINGER_MODE_VIBRATE")
                shouldUseEdgeLight = AppManager.getInstance(ctx).edgeLightVibrateMode
                shouldUseFlashlight = AppManager.getInstance(ctx).flashlightOnVibrateMode
            }
            AudioManager.RINGER_MODE_NORMAL -> {
                Log.i("Jane", "RINGER_MODE_NORMAL")
                shouldUseEdgeLight = AppManager.getInstance(ctx).edgeLightNormalMode
                shouldUseFlashlight = AppManager.getInstance(ctx).flashlightOnNormalMode
            }
        }
        // The edge light starts only when the mode setting, the master switch and the for-calls
        // switch are all true.
        if(shouldUseEdgeLight) {
            if(AppManager.getInstance(ctx).edgeLightSwitcherState
                && AppManager.getInstance(ctx).edgeLightSwitcherEnableForCallsState) {
                // A null number skips the contact lookup, and the service then starts without a
                // contact color being set here.
                if (number != null) {
                    checkIfCallingNumberIsInTheListOfContactLights(
                        ctx,
                        number
                    )
                }
                // The contact lookup runs before this call, so any matched color is already stored
                // when the service is started.
                ctx.startService(Intent(ctx, EdgeLightService::class.java))
            }

        }
        if(shouldUseFlashlight) {
            if(AppManager.getInstance(ctx).flashlightEnableSwitcher
                && AppManager.getInstance(ctx).flashlightEnableForCallsSwitcher)
                ctx.startService(Intent(ctx, FlashlightService::class.java))
        }

    }

    override fun onIncomingCallAnswered(
        ctx: Context,
        number: String?,
        start: Date
    ) {
        Log.i("Jane", "onIncomingCallAnswered")
        // Stopping a service that is not running has no effect, so both services are stopped here
        // whether or not they were started.
        ctx.stopService(Intent(ctx, FlashlightService::class.java))
        ctx.stopService(Intent(ctx, EdgeLightService::class.java))
        AppManager.getInstance(ctx).edgeLightContactColor
    }

    override fun onIncomingCallEnded(
        ctx: Context,
        number: String?,
        start: Date,
        end: Date
    ) {
        Log.i("Jane", "onIncomingCallEnded")
        ctx.stopService(Intent(ctx, FlashlightService::class.java))
        ctx.stopService(Intent(ctx, EdgeLightService::class.java))
        AppManager.getInstance(ctx).edgeLightContactColor
    }

    override fun onOutgoingCallStarted(
        ctx: Context,
        number: String?,
        start: Date
    ) {
        Log.i("Jane", "onOutgoingCallStarted")
    }

    override fun onOutgoingCallEnded(
        ctx: Context,
        number: String?,
        start: Date,
        end: Date
    ) {
        Log.i("Jane", "onOutgoingCallEnded")
    }

    /**
     * A missed call is handled the same way as an answered or ended call: both effects are turned
     * off.
     */
    override fun onMissedCall(
        ctx: Context,
        number: String?,
        start: Date
    ) {
        Log.i("Jane", "onMissedCall")
        ctx.stopService(Intent(ctx, FlashlightService::class.java))
        ctx.stopService(Intent(ctx, EdgeLightService::class.java))
        AppManager.getInstance(ctx).edgeLightContactColor
    }

    /**
     * If the calling number is in the list of contact lights, the edge light color is set to that contact's color.
     * @param callingNumber read from phone call state.
     * @return true if the number was found in the list
     */
    private fun checkIfCallingNumberIsInTheListOfContactLights(context: Context, callingNumber: String?): Boolean {
        // Numbers are compared with PhoneNumberUtils.compare, which tolerates formatting
        // differences. The first matching contact wins. If the list is null or nothing matches,
        // the stored color is left unchanged.
        val contactsList = AppManager.getInstance(context).getArrayList("CONTACTS_LIST")
        if (contactsList != null) {
            for (contactObjectLight in AppManager.getInstance(context).getArrayList("CONTACTS_LIST")) {
                if (PhoneNumberUtils.compare(contactObjectLight.contactNumber,
                        callingNumber)) {
                    AppManager.getInstance(context).setEdgeLightContactColor(contactObjectLight.contactColor)
                    return true
                }
            }

        }
        return false
    }

}
