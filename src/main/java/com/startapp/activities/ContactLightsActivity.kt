/*
 * Shows the stored contact-and-color entries in a three-column grid, deletes an entry after a
 * confirmation dialog, and opens AddContactActivity to add one, reloading the list from
 * AppManager's "CONTACTS_LIST" when that screen returns. On API 23 and later, adding first needs
 * READ_CONTACTS. While that permission is requested, EndlessService is stopped if
 * roundScreenSwitcherState is set. It is started again on a grant, on either negative dialog
 * button, or on return from the settings page. The adapter shares the list field, so every change
 * mutates that list, persists it where needed, and then notifies the adapter.
 */
package com.startapp.activities

import android.Manifest.permission.READ_CONTACTS
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.WindowManager

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.startapp.R
import com.startapp.adapters.ContactsAdapter
import com.startapp.models.AppManager
import com.startapp.models.ContactAndColor
import com.startapp.services.EndlessService
import com.startapp.utils.Actions
import com.startapp.utils.ServiceState
import com.startapp.utils.getServiceState

import kotlinx.android.synthetic.main.activity_contact_lights.*

class ContactLightsActivity : AppCompatActivity() {

    // Built in setLayoutAndListeners over the same list instance held in the field below, so
    // notifyDataSetChanged is enough after that list is edited in place.
    lateinit var arrayListOfContactAndColorAdapter: ContactsAdapter
    // Nullable only until setLayoutAndListeners runs, which replaces a missing stored list with an
    // empty one.
    var arrayListOfContactsAndColors: ArrayList<ContactAndColor>? = null
    private var userCameBackFromPickingContact: Boolean = false
    // Lets onActivityResult tell a return from AddContactActivity apart from request code 222,
    // which is used for both the permission request and the settings page.
    private val myRequestCodeForAddedContact: Int = 5


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Flags are applied before setContentView so the layout is inflated into a fullscreen
        // window.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_contact_lights)

        setLayoutAndListeners()
        //banner ads
        val adRequest: AdRequest = AdRequest.Builder().build()
        val mAdView = findViewById<AdView>(R.id.adView)
        mAdView.loadAd(adRequest)
    }

    //foreground service functionality
    fun actionOnService(action: Actions) {
        // A STOP for a service already reported as stopped returns without sending an intent;
        // every other case, including START on a running service, sends one.
        if (getServiceState(this) == ServiceState.STOPPED && action == Actions.STOP) return
        val intent = Intent(this, EndlessService::class.java)
        // The service receives the command as the enum constant's name string.
        intent.action = action.name
        // From API 26 the platform requires a service started this way to call startForeground
        // soon after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(this, intent)
            return
        }
        startService(intent)
    }

    private fun setLayoutAndListeners() {
        // Any failure while loading or building the adapter is only logged, which leaves the grid
        // without data.
        try {
            arrayListOfContactsAndColors =
                AppManager.getInstance(this).getArrayList("CONTACTS_LIST")
            // A null result means nothing was stored yet; the empty list lets the adapter take a
            // non-null list.
            if (arrayListOfContactsAndColors == null) {
                arrayListOfContactsAndColors = ArrayList()
            }
            arrayListOfContactAndColorAdapter =
                ContactsAdapter(this, arrayListOfContactsAndColors!!, object : ContactsAdapter.ContactAdapterInterface {
                    // The position indexes the shared list directly, so the removal, the save and
                    // the redraw all refer to the same entry.
                    override fun onContactDeletionPicked(position: Int) {
                        val builder: AlertDialog.Builder =
                            AlertDialog.Builder(this@ContactLightsActivity, R.style.AlertDialogCustom)
                        builder.setTitle("Delete entry")
                            .setMessage("Are you sure you want to delete this entry?")
                            .setPositiveButton(android.R.string.yes,
                                DialogInterface.OnClickListener() { i, j ->
                                    arrayListOfContactsAndColors?.removeAt(position)
                                    // The save happens after the removal so the stored list
                                    // matches what the grid shows.
                                    AppManager.getInstance(applicationContext)
                                        .saveArrayList(arrayListOfContactsAndColors, "CONTACTS_LIST")
                                    arrayListOfContactAndColorAdapter.notifyDataSetChanged()
                                })
                            .setNegativeButton(android.R.string.no, null)
                            .show()
                    }

                    override fun onAddContactPicked(position: Int) {
                        // Runtime permission checks exist only from API 23; on older versions the
                        // permission is granted at install time.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (ContextCompat.checkSelfPermission(
                                    applicationContext,
                                    READ_CONTACTS
                                ) == PackageManager.PERMISSION_GRANTED
                            ) {
                                callAddContactActivity()
                            } else {
                                // The service is stopped only when roundScreenSwitcherState is
                                // set, and only that setting lets the later START calls run again.
                                if (AppManager.getInstance(applicationContext).roundScreenSwitcherState) {
                                    actionOnService(Actions.STOP)
                                }
                                // Request code 222 is matched in onRequestPermissionsResult.
                                requestPermissions(
                                    arrayOf(READ_CONTACTS), 222
                                )
                            }
                        } else {
                            callAddContactActivity()
                        }
                    }

                })
            recyclerViewOfContacts.adapter = arrayListOfContactAndColorAdapter
            // The grid has three columns.
            recyclerViewOfContacts.layoutManager = GridLayoutManager(this, 3)
        } catch (e: Exception) {
            Log.i("Petra", "$e")
        }

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // An empty grantResults array, which happens when the request is interrupted, is ignored
        // with no dialog and no service restart.
        if (requestCode == 222 && grantResults.isNotEmpty()) { if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (AppManager.getInstance(this.applicationContext).roundScreenSwitcherState) {
                actionOnService(Actions.START)
            }
            callAddContactActivity()
        } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) { if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                READ_CONTACTS)) {
            // A rationale is shown when the user denied the permission without blocking further
            // prompts. Choosing yes asks again, and that result returns to this method.
            val builder: AlertDialog.Builder = AlertDialog.Builder(this, R.style.AlertDialogCustom)
            builder.setTitle(getString(R.string.permission_denied))
            builder.setMessage(R.string.permission_read_contacts)
            builder.setPositiveButton(
                getString(R.string.yes),
                DialogInterface.OnClickListener { dialog, which ->
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(READ_CONTACTS), 222
                    )
                })
            builder.setNegativeButton(
                getString(R.string.no),
                DialogInterface.OnClickListener { dialog, which ->
                    if (AppManager.getInstance(this.applicationContext).roundScreenSwitcherState) {
                        actionOnService(Actions.START)
                    }
                })
            builder.show()
        } else { val builder: AlertDialog.Builder = AlertDialog.Builder(this, R.style.AlertDialogCustom)
            // The denial came with no rationale allowed, so the permission can only be granted
            // from the app's settings page.
            builder.setTitle(getString(R.string.permission_denied))
            builder.setMessage(R.string.permission_read_contacts_denied)
            builder.setPositiveButton(
                getString(R.string.goToSettings),
                DialogInterface.OnClickListener { dialog, which ->
                    val intent: Intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    val uri: Uri = Uri.fromParts("package", this.packageName, null)
                    intent.data = uri
                    // Starting the settings page for a result with code 222 makes onActivityResult
                    // restart the service when the user comes back.
                    startActivityForResult(intent, 222)
            })
            builder.setNegativeButton(
                getString(R.string.cancel),
                DialogInterface.OnClickListener { dialog, which ->
                    if (AppManager.getInstance(this.applicationContext).roundScreenSwitcherState) {
                        actionOnService(Actions.START)
                    }
                })
            builder.show()
        }
        }
        }
    }

    // Its result arrives in onActivityResult under myRequestCodeForAddedContact, which reloads the
    // list.
    public fun callAddContactActivity() {
        userCameBackFromPickingContact = true
        val intent: Intent = Intent(this, AddContactActivity::class.java)
        startActivityForResult(intent, myRequestCodeForAddedContact)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Back from the app's settings page (request code 222), the service stopped for the
        // contacts permission starts again.
        if (requestCode == 222 && AppManager.getInstance(applicationContext).roundScreenSwitcherState) {
            actionOnService(Actions.START)
        }
        if (requestCode == myRequestCodeForAddedContact) {
            // The list and adapter are rebuilt from storage here. The clear and addAll below then
            // refill that new list from a second read.
            setLayoutAndListeners()
            arrayListOfContactsAndColors!!.clear()
            if (AppManager.getInstance(this).getArrayList("CONTACTS_LIST") != null) {
                arrayListOfContactsAndColors!!.addAll(
                    AppManager.getInstance(
                        this
                    ).getArrayList("CONTACTS_LIST")
                )
                // The redraw runs only when a stored list exists. Otherwise the list stays as
                // cleared.
                arrayListOfContactAndColorAdapter.notifyDataSetChanged()
            }
        }

    }

    override fun onPause() {
        // The ad is paused before super.onPause and resumed after super.onResume, so it runs only
        // while the activity is in the foreground.
        val mAdView = findViewById<AdView>(R.id.adView)
        mAdView.pause()

        super.onPause()
    }
    override fun onResume() {
        super.onResume()
        val mAdView = findViewById<AdView>(R.id.adView)
        mAdView.resume()
    }
    override fun onDestroy() {
        val mAdView = findViewById<AdView>(R.id.adView)
        // The ad is destroyed before super.onDestroy while its view can still be found.
        mAdView.destroy()

        super.onDestroy()
    }
}
