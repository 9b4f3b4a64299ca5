/*
 * Shows a popup of installed apps for picking, either for EDGE mode or, in any other mode, for
 * smart notifications. On creation it loads the package names saved under that mode's key; a
 * missing list becomes an empty one. It passes them, with the list of installed user apps, to
 * AppsInstalledAdapter in a vertical RecyclerView with dividers. The confirm button saves the
 * adapter's clicked package names under the same key and then dismisses. The close button
 * dismisses without saving.
 */
package com.startapp.customComponents

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.startapp.R
import com.startapp.adapters.AppsInstalledAdapter
import com.startapp.models.AppManager

class ListOfAppsPopup(activity: Activity, private val pickedMode: AppManager.PickedModeForAppsPopup) : BlurPopupDialogNEW(activity, R.layout.popup_list_of_apps) {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		val listOfApps: ArrayList<String> = if (pickedMode == AppManager.PickedModeForAppsPopup.EDGE)
			AppManager.getInstance(context).getArrayListOfStrings("PICKED_PACKAGE_NAMES_FOR_EDGE") ?: ArrayList()
		else
			AppManager.getInstance(context).getArrayListOfStrings("PICKED_PACKAGE_NAMES_FOR_SMART_NOTIFICATIONS") ?: ArrayList()

		val appsInstalledAdapter = AppsInstalledAdapter(context, listOfInstalledApps, listOfApps)

		findViewById<RecyclerView>(R.id.recyclerViewOfApps).adapter = appsInstalledAdapter

		val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

		findViewById<RecyclerView>(R.id.recyclerViewOfApps).layoutManager = layoutManager

		val divider = DividerItemDecoration(findViewById<RecyclerView>(R.id.recyclerViewOfApps).context, layoutManager.orientation)

		findViewById<RecyclerView>(R.id.recyclerViewOfApps).addItemDecoration(divider)

		findViewById<ImageView>(R.id.imgViewClose).setOnClickListener { dismiss() }

		findViewById<ImageView>(R.id.imgViewYes).setOnClickListener {
			if (pickedMode == AppManager.PickedModeForAppsPopup.EDGE)
				// These keys must match the ones read in onCreate, or a saved choice would not
				// show up the next time the popup opens.
				AppManager.getInstance(context).saveArrayListOfStrings(appsInstalledAdapter.arrayListOfClickedPackageNames, "PICKED_PACKAGE_NAMES_FOR_EDGE")
			else AppManager.getInstance(context).saveArrayListOfStrings(appsInstalledAdapter.arrayListOfClickedPackageNames, "PICKED_PACKAGE_NAMES_FOR_SMART_NOTIFICATIONS")
			dismiss()
		}

	}


	// Package names of user-installed apps (updated system apps included), without this app itself
	private val listOfInstalledApps: ArrayList<String>
		get() {

			// Flag 0 asks for no extra metadata. A null package manager ends in the
			// NullPointerException thrown below.
			val packApps: MutableList<ApplicationInfo>? = context.packageManager?.getInstalledApplications(0)
			val userApps = ArrayList<String>()
			for (item in packApps ?: throw NullPointerException()) {
				when {
					// Updated system apps also carry FLAG_SYSTEM, so this branch has to come
					// before the system check, or they would be skipped.
					item.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP > 0 -> {
						userApps.add(item.packageName)
					}
					// Preinstalled system apps that were never updated are left out.
					item.flags and ApplicationInfo.FLAG_SYSTEM != 0 -> {
						continue
					}
					else -> {
						userApps.add(item.packageName)
					}
				}
			}
			// The app's own package is taken out, so it cannot pick itself.
			if (userApps.contains(context.packageName)) {
				userApps.remove(context.packageName)
			}
			return userApps
		}
}
