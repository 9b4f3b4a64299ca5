/*
 * Shows one row per installed app package, with the app's icon, its label and an on/off switch
 * image, and keeps the on set in arrayListOfClickedPackageNames. Each bind draws the switch from
 * that list: the image is first reset to off and then set to on only if the name is in the list,
 * so a recycled row never keeps another row's state. A tap on the switch checks the list, flips
 * the image and then adds or removes the name, so the list is the only record of which rows are
 * on. Membership is tested by a linear scan, so each bind and each tap costs time that grows with
 * the list.
 */
package com.startapp.adapters

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.startapp.R

import java.util.ArrayList

/**
 * The clicked list is taken by reference and changed in place; rows read it only when bound, so
 * changes made to it from elsewhere show up on screen only after those rows are rebound.
 */
public class AppsInstalledAdapter(
    private var context: Context,
    private val arrayListOfInstalledApps: ArrayList<String>,
    public val arrayListOfClickedPackageNames: ArrayList<String>
) :
    RecyclerView.Adapter<AppsInstalledAdapter.MyViewHolder>() {

    inner class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var imgViewAppIcon: ImageView = v.findViewById(R.id.imgViewAppIcon)
        var imgViewSwitcher: ImageView = v.findViewById(R.id.imgViewSwitcher)
        var txtViewItemName: TextView = v.findViewById(R.id.txtViewItemName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_app, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return arrayListOfInstalledApps.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        // getItemCount returns the size of this same list, so every position RecyclerView passes
        // in is a valid index.
        val packageName: String = arrayListOfInstalledApps[position]
        try {
            // getApplicationIcon throws NameNotFoundException for a package that is not installed.
            // That case is logged, the icon and name views are not set, and binding goes on.
            val icon: Drawable = context.packageManager.getApplicationIcon(packageName)
            holder.imgViewAppIcon.setImageDrawable(icon)

            val pm: PackageManager = context.packageManager
            val ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            val appName: String = pm.getApplicationLabel(ai) as String
            holder.txtViewItemName.text = appName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        //SWITCHER DEFAULT OFF
        holder.imgViewSwitcher.setImageDrawable(
            ContextCompat.getDrawable(
                context,
                R.drawable.blue_swicher_2_off
            )
        )

        //CHECKING IF ITEM IS ALREADY CLICKED//
        if (checkIfPackageIsClicked(packageName)) {
            holder.imgViewSwitcher.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.blue_swicher_2_on
                )
            )
        }
        // The listener captures this bind's packageName and holder; a later bind replaces it, so a
        // recycled holder always acts for its current row.
        holder.imgViewSwitcher.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                // The tap decides from list membership, not from the image shown, so image and
                // list stay in step even if they were drawn at different times.
                if (checkIfPackageIsClicked(packageName)) {
                    holder.imgViewSwitcher.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.blue_swicher_2_off
                        )
                    )
                    // remove drops only the first match; because add below runs only when the name
                    // is absent, a name added solely through this switch appears at most once.
                    arrayListOfClickedPackageNames.remove(packageName)
                } else {
                    holder.imgViewSwitcher.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.blue_swicher_2_on
                        )
                    )
                    arrayListOfClickedPackageNames.add(packageName)
                }
            }
        })
    }
    /**
     * Same result as contains: with clicked names ["a", "b"], checking "b" returns true on the
     * second pass and checking "c" returns false after both.
     */
    private fun checkIfPackageIsClicked(packageName: String): Boolean {
        for (name in arrayListOfClickedPackageNames) {
            if (packageName == name) {
                return true
            }
        }
        return false
    }
}
