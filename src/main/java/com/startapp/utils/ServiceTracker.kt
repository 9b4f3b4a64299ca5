package com.startapp.utils

import android.content.Context

private const val SERVICE_STATE_KEY = "ENDLESS_SERVICE_STATE"

/**
 * Records whether EndlessService runs; the value is kept across restarts of the app.
 */
fun setServiceState(context: Context, state: ServiceState) {
    PreferencesManager.getInstance(context).setStringValue(SERVICE_STATE_KEY, state.name)
}

/**
 * STOPPED when the state was never set.
 */
fun getServiceState(context: Context): ServiceState {
    val name = PreferencesManager.getInstance(context).getStringValue(SERVICE_STATE_KEY, ServiceState.STOPPED.name)
    return ServiceState.valueOf(name!!)
}

@JvmName("getServiceStateOf")
fun Context.getServiceState(): ServiceState = getServiceState(this)
