/*
 * Maps raw telephony broadcasts onto six callbacks by comparing each new state with the previous
 * one. RINGING starts an incoming call, OFFHOOK after RINGING answers it, and OFFHOOK after IDLE
 * starts an outgoing call. IDLE ends whichever call was running or, straight after RINGING,
 * reports a missed call. The outgoing number arrives in its own broadcast before OFFHOOK and is
 * only stored. Subclasses supply the callbacks, and the companion's fields are shared by every
 * subclass and instance.
 */
package com.startapp.call

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import java.util.Date

/**
 * Turns the phone-state and outgoing-call broadcasts into call events. The last state, the call's
 * number and its start time are kept between broadcasts, since each broadcast gets a new receiver.
 */
abstract class PhoneCallReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Intent.ACTION_NEW_OUTGOING_CALL) {
            savedNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER)
            return
        }
        // A missing or unknown state value is read as IDLE.
        val state = when (intent.getStringExtra(TelephonyManager.EXTRA_STATE)) {
            TelephonyManager.EXTRA_STATE_RINGING -> TelephonyManager.CALL_STATE_RINGING
            TelephonyManager.EXTRA_STATE_OFFHOOK -> TelephonyManager.CALL_STATE_OFFHOOK
            else -> TelephonyManager.CALL_STATE_IDLE
        }
        onCallStateChanged(context, state, intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER))
    }

    private fun onCallStateChanged(context: Context, state: Int, number: String?) {
        // The system may repeat a state (once with the number, once without); only changes count.
        if (state == lastState) return
        when (state) {
            TelephonyManager.CALL_STATE_RINGING -> {
                isIncoming = true
                callStartTime = Date()
                savedNumber = number
                onIncomingCallReceived(context, number, callStartTime)
            }
            TelephonyManager.CALL_STATE_OFFHOOK -> {
                // Answered and outgoing calls are timed from off-hook, so the start passed to the
                // ended callbacks is when talking began, not when ringing did.
                callStartTime = Date()
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    onIncomingCallAnswered(context, savedNumber, callStartTime)
                } else {
                    isIncoming = false
                    onOutgoingCallStarted(context, savedNumber, callStartTime)
                }
            }
            TelephonyManager.CALL_STATE_IDLE -> when {
                // Going from RINGING straight to IDLE means nobody picked up; the start given is
                // the ringing time.
                lastState == TelephonyManager.CALL_STATE_RINGING -> onMissedCall(context, savedNumber, callStartTime)
                isIncoming -> onIncomingCallEnded(context, savedNumber, callStartTime, Date())
                else -> onOutgoingCallEnded(context, savedNumber, callStartTime, Date())
            }
        }
        // Stored only after the callbacks, so each of them sees the state that came before.
        lastState = state
    }

    protected abstract fun onIncomingCallReceived(ctx: Context, number: String?, start: Date)
    protected abstract fun onIncomingCallAnswered(ctx: Context, number: String?, start: Date)
    protected abstract fun onIncomingCallEnded(ctx: Context, number: String?, start: Date, end: Date)
    protected abstract fun onOutgoingCallStarted(ctx: Context, number: String?, start: Date)
    protected abstract fun onOutgoingCallEnded(ctx: Context, number: String?, start: Date, end: Date)
    protected abstract fun onMissedCall(ctx: Context, number: String?, start: Date)

    companion object {
        private var lastState = TelephonyManager.CALL_STATE_IDLE
        private var callStartTime = Date()
        private var isIncoming = false
        private var savedNumber: String? = null
    }
}
