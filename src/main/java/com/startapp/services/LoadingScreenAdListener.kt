/*
 * Passes ad events to a LoadingScreen: a loaded ad sets its flag, and a click or close hides the
 * screen and reports completion.
 */
package com.startapp.services

import android.view.View
import com.google.android.gms.ads.AdListener

class LoadingScreenAdListener(val screen: LoadingScreen) : AdListener() {

    override fun onAdLoaded() {
        screen.isInterstitialLoaded = true
    }

    /**
     * The flag stays false on failure, so the progress loop ends by hiding and notifying.
     */
    override fun onAdFailedToLoad(error: Int) {
    }

    override fun onAdOpened() {
    }

    override fun onAdClicked() {
        screen.loadingScreen.visibility = View.INVISIBLE
        screen.listener.loadingHasFinished()
    }

    override fun onAdLeftApplication() {
        // The user was sent out to another application
        screen.loadingScreen.visibility = View.INVISIBLE
    }

    override fun onAdClosed() {
        screen.loadingScreen.visibility = View.INVISIBLE
        screen.listener.loadingHasFinished()
    }

}
