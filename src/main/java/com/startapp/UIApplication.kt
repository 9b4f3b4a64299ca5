/*
 * At application start, FontsOverride maps the DEFAULT, MONOSPACE, SERIF and SANS_SERIF typeface
 * names to one font asset, before any activity is created.
 */
package com.startapp

import androidx.multidex.MultiDexApplication
import com.startapp.helpers.FontsOverride

class UIApplication : MultiDexApplication(){

    override fun onCreate(){
        super.onCreate()
        // override fonts
        FontsOverride.setDefaultFont(this, "DEFAULT", "raleway_regular.ttf")
        FontsOverride.setDefaultFont(this, "MONOSPACE", "raleway_regular.ttf")
        FontsOverride.setDefaultFont(this, "SERIF", "raleway_regular.ttf")
        FontsOverride.setDefaultFont(this, "SANS_SERIF", "raleway_regular.ttf")
    }
}
