/*
 * A singleton with UI helpers. It debounces clicks with one shared timestamp, applies font files
 * from assets to TextViews, loads drawables by resource name, opens a URL through a view intent
 * and lists drawable names by reflecting on R.drawable.
 */
package com.startapp.helpers

import android.content.Context
import android.content.Intent
import android.content.res.AssetManager
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.SystemClock
import android.util.Log
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.startapp.R

object HelperManager {
    private var mLastClickTime: Long = 0

    /**
     * Returns true if less than 500 ms have passed since the last accepted click. The time is
     * stored only on accepted clicks, so taps at 0, 300 and 600 ms give false, true, false. The
     * timestamp is shared by all callers.
     */
    fun isCrazyTesterClickDetected(): Boolean {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            return true
        }
        mLastClickTime = SystemClock.elapsedRealtime()
        return false
    }

    fun setTextViewTypeface(am: AssetManager, tv: TextView) {
        val typePath = "raleway.ttf"
        // A new Typeface is loaded from assets on every call; nothing is cached.
        val tf = Typeface.createFromAsset(am, typePath)
        tv.setTypeface(tf)
    }

    fun setTextViewTypefaceBold(am: AssetManager, tv: TextView) {
        val typePath = "raleway_bold.ttf"
        val tf = Typeface.createFromAsset(am, typePath)
        tv.setTypeface(tf)
    }

    fun setTextViewTypefaceLight(am: AssetManager, tv: TextView) {
        val typePath = "raleway_light.ttf"
        val tf = Typeface.createFromAsset(am, typePath)
        tv.setTypeface(tf)
    }

    fun setTextViewTypefaceRegular(am: AssetManager, tv: TextView) {
        val typePath = "raleway_regular.ttf"
        val tf = Typeface.createFromAsset(am, typePath)
        tv.setTypeface(tf)
    }

    fun getDrawableByName(context: Context, drawableName: String): Drawable? {
        // getIdentifier returns 0 for an unknown name. Fetching id 0 throws, and the catch below
        // turns that into a null result.
        val drawableId = context.resources.getIdentifier(drawableName, "drawable", context.packageName)
        var rVal: Drawable?
        try {
            rVal = ContextCompat.getDrawable(context, drawableId)
        } catch (e: Exception) {
            Log.i("Petra", "Ne postoji: $drawableName \n Exception e: $e")
            rVal = null
        }

        return rVal
    }

    fun openWebURL(app: Context, inURL: String) {
        val browse = Intent(Intent.ACTION_VIEW, Uri.parse(inURL))
        // If no app can handle the intent, ActivityNotFoundException reaches the caller.
        app.startActivity(browse)

    }


    /**
     * Keeps names where the prefix is followed directly by a digit. With prefix "bg", "bg1" and
     * "bg12" match but "bg" and "bg_a" do not. The order is whatever reflection returns, not
     * sorted.
     */
    fun getNamesForPrefixWithDigits(prefix: String): ArrayList<String> {
        val names = ArrayList<String>()
        val fields = R.drawable::class.java.fields
        for (field in fields) {
            val fName = field.name
            if (fName.startsWith(prefix) && fName.length > prefix.length) {
                if (Character.isDigit(field.name[prefix.length])) {
                    names.add(field.name)
                }
            }
        }
        return names
    }

}
