/*
 * Runs a loading screen whose progress bar advances on a background thread until it reaches 90. At
 * that point it either shows an interstitial ad or hides the screen and notifies the listener. The
 * ad's listener sets isInterstitialLoaded, which both speeds up the bar and picks the ending. View
 * updates are posted through a Handler created on the constructing thread.
 */
package com.startapp.services

import android.content.Context
import android.os.Handler
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.gms.ads.InterstitialAd
import com.startapp.R
import java.util.Random

class LoadingScreen(
        context: Context,
        val loadingScreen: View,
        val listener: LoadingScreenInterface
) {
    private val mContext = context
    private lateinit var mInterstitialAd: InterstitialAd
    var isInterstitialLoaded = false
    var progressBarValue = 0
    val progressBarMaxValue = 90

    private var random = Random()

    init {
        // Activates the animation of the progress bar in the loading screen
        animateProgressBar()
        loadInterstitialAndSetListeners()
    }

    private fun animateProgressBar() {
        val handler = Handler()
        var i = 1
        // Activate progressBar
        Thread(Runnable() {
            // The loop tests a value that only the posted runnables change, so several ticks can
            // be queued before it reaches the maximum and the bar may pass 90.
            while (progressBarValue < progressBarMaxValue) {
                handler.post(Runnable() {
                    progressBarValue += i
                    loadingScreen.findViewById<ProgressBar>(R.id.progress).setProgress(progressBarValue)
                    var text = progressBarValue.toString()+" / "+loadingScreen.findViewById<ProgressBar>(R.id.progress).max
                    loadingScreen.findViewById<TextView>(R.id.progressT).text = text

                    if (isInterstitialLoaded == true) {
                        // nextInt(10) yields 0–9, so once the ad is loaded each tick adds 1–10
                        // instead of 1.
                        i = random.nextInt(10) + 1
                    }
                })
                try {
                    Thread.sleep(100L)
                } catch (e: InterruptedException) {e.printStackTrace()}
            }
            // If interstitial was loaded show it; if it was not, finish animation
            if (isInterstitialLoaded) {
                handler.post(Runnable() {
                    mInterstitialAd.show()
                })
                isInterstitialLoaded = false
            } else {
                handler.post(Runnable() {
                    loadingScreen.visibility = View.INVISIBLE
                    listener.loadingHasFinished()
                })

            }
        }).start()
    }

    /**
     * Setting the value to the maximum ends the background loop on its next check. With the flag
     * cleared, that loop then hides the screen and calls loadingHasFinished instead of showing the
     * ad.
     */
    fun stopAndHideLoading() {
        loadingScreen.visibility = View.INVISIBLE
        isInterstitialLoaded = false
        progressBarValue = progressBarMaxValue
    }

    private fun loadInterstitialAndSetListeners() {
        mInterstitialAd = InterstitialAd(mContext)
        mInterstitialAd.adListener = LoadingScreenAdListener(this)
    }

    interface LoadingScreenInterface {
        fun loadingHasFinished()
    }
}
