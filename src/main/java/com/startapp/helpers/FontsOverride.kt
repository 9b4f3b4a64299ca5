/*
 * Swaps a Typeface default by loading a font from the app's assets and writing it into the named
 * static Typeface field through reflection.
 */
package com.startapp.helpers

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface

object FontsOverride {

    @SuppressLint("DiscouragedPrivateApi")
    fun setDefaultFont(context: Context, staticTypefaceFieldName: String, fontAssetName: String) {
        val regular = Typeface.createFromAsset(context.assets, fontAssetName)
        replaceFont(staticTypefaceFieldName, regular)
    }

    // Overwrites one of Typeface's static default fields via reflection
    @SuppressLint("SoonBlockedPrivateApi", "PrivateApi")
    private fun replaceFont(staticTypefaceFieldName: String, newTypeface: Typeface) {
        try {
            val field = Typeface::class.java.getDeclaredField(staticTypefaceFieldName)
            field.isAccessible = true
            // A null receiver targets the static field itself rather than any instance.
            field[null] = newTypeface
        } catch (e: Exception) {
            // Reflection failures, such as an unknown field name, are only printed and leave the
            // field unchanged.
            e.printStackTrace()
        }
    }
}
