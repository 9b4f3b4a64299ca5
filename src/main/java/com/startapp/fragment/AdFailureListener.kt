/*
 * When an ad fails to load, sets the adFrame layout inside the given root view to GONE, so it
 * takes up no space, and logs the failure.
 */
package com.startapp.fragment

import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import com.startapp.R
import com.google.android.gms.ads.AdListener

class AdFailureListener(private val rootView: View) : AdListener() {

    override fun onAdFailedToLoad(errorCode: Int) {
        val adFrame =  rootView.findViewById<RelativeLayout>(R.id.adFrame)
        adFrame.visibility = View.GONE
        Log.i("Alex", "onAdFailedToLoad")
    }
}
