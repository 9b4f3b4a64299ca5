/*
 * Lets the user choose one phone contact and a colour, then appends that pair to the list saved
 * under "CONTACTS_LIST". onCreate reads the device contacts into arrayListOfContacts, skipping
 * repeated name and number pairs. It also builds an adapter over shownContacts, which the text
 * watcher clears and refills on each edit. The adapter callback sets contactPicked and the palette
 * listener sets pickedColor. The Done handler reads both, rejects a duplicate, saves, and then
 * either shows an interstitial, which finishes the activity when closed, or finishes at once.
 */
package com.startapp.activities

import android.content.ContentResolver
import android.database.Cursor
import android.graphics.Color
import android.graphics.Point
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.skydoves.colorpickerview.ActionMode
import com.skydoves.colorpickerview.listeners.ColorListener
import com.skydoves.colorpickerview.preference.ColorPickerPreferenceManager
import com.startapp.R
import com.startapp.adapters.ListOfContactsAdapter
import com.startapp.helpers.HelperManager
import com.startapp.models.AppManager
import com.startapp.models.ContactAndColor
import kotlinx.android.synthetic.main.activity_add_contact.*
import java.util.Locale
import java.util.Random

class AddContactActivity : AppCompatActivity() {

    /**
     * Full contact list, typed Any but filled only with ContactAndColor by getContacts. filter and
     * checkIfThisContactIsAdded cast its entries back.
     */
    private val arrayListOfContacts = arrayListOf<Any>()
    /**
     * Passed to setResult as the result code when a contact has been saved.
     */
    private val myRequestCodeForAddedContact = 5
    /**
     * Its listener finishes the activity when the ad is closed, so the ad stands in for the direct
     * finish call.
     */
    private lateinit var mInterstitialAd : InterstitialAd
    private lateinit var listOfContactsAdapter : ListOfContactsAdapter
    /**
     * The same instance is handed to the adapter, so filter and resetShownContacts change it in
     * place and never reassign it.
     */
    private lateinit var shownContacts :ArrayList<Any?>

    /**
     * Set by the adapter callback and cleared by every text edit. Done does nothing but warn while
     * it is null.
     */
    var contactPicked : ContactAndColor? = null
    /**
     * Used when the palette is never touched.
     */
    var pickedColor : Int = Color.BLACK

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before setContentView so the window is already full screen when the layout is
        // inflated.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)

        setContentView(R.layout.activity_add_contact)

        shownContacts = arrayListOf()

        // Creates listOfContactsAdapter, which the text watcher registered next depends on. When
        // no contacts exist, it calls finish, but onCreate still runs to the end.
        getContacts(arrayListOfContacts, contentResolver)

        setLayoutAndListener()

        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

        // Interstitial
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.interstitialAddContact)
        val adRequestInterstitial = AdRequest.Builder().build()

        // The Done handler skips finish when it shows the ad, so closing the ad is what ends the
        // activity.
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                finish()
            }
        }
        mInterstitialAd.loadAd(adRequestInterstitial)
    }

    private fun setLayoutAndListener() {

        // color change when slide the pallette
        imgViewColorPalette.actionMode = ActionMode.ALWAYS
        // Every time the screen opens, the next lines store white and selector position (120, 120)
        // under this preference name for the palette.
        imgViewColorPalette.preferenceName = "MyColorPicker"
        val manager = ColorPickerPreferenceManager.getInstance(this)
        manager.setColor("MyColorPicker", Color.WHITE)
        manager.setSelectorPosition("MyColorPicker", Point(120, 120))
        imgViewColorPalette.setColorListener(object : ColorListener {
            override fun onColorSelected(color: Int, fromUser: Boolean) {
                imgViewSelectedColor.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
                // Read only when Done is pressed. It stays black unless the listener has fired.
                pickedColor = color
                Log.i("Orla", "Hello ${pickedColor.toString()}")

            }
        })

        // color light and dark switcher
        imgViewColorSwitcher.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The tag alternates between "1" and "2". Any other value, including no tag, falls
                // to the else branch and becomes "1".
                if (imgViewColorSwitcher.tag == "1") {
                    imgViewColorSwitcher.setImageDrawable(
                        HelperManager.getDrawableByName(this@AddContactActivity, "color_picker_switcher_2")
                    )
                    imgViewColorSwitcher.tag = "2"
                    imgViewColorPalette.setPaletteDrawable(HelperManager.getDrawableByName(this@AddContactActivity, "color_picker_color_wheel_2")!!)
                } else {
                    imgViewColorSwitcher.setImageDrawable(
                        HelperManager.getDrawableByName(this@AddContactActivity, "color_picker_switcher_1")
                    )
                    imgViewColorSwitcher.tag = "1"
                    imgViewColorPalette.setPaletteDrawable(HelperManager.getDrawableByName(this@AddContactActivity, "color_picker_color_wheel_1")!!)
                }
            }
        })

        // onclick cancel button
        imgViewCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Clearing the text fires the watcher, which drops the selection and brings back
                // the full list.
                editTextContacts.setText("")
            }
        })

        // onclick done button
        imgViewDone.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (contactPicked != null) {
                    contactPicked?.let {
                        it.setContactColor(pickedColor)
                    }

                    // A missing saved list becomes an empty one, so the first save creates it.
                    val pickedContactsList = AppManager.getInstance(this@AddContactActivity).getArrayList("CONTACTS_LIST")
                        ?: arrayListOf()
                    // Local non-null copy of the property, used for the check, the add and the
                    // save below.
                    val contactPicked = contactPicked!!
                    // checking if this contact is already in picked list
                    if(checkIfThisContactIsAlreadyAdded(contactPicked, pickedContactsList)) {
                        Toast.makeText(this@AddContactActivity, "This contact is already in the list of picked contacts.", Toast.LENGTH_SHORT).show()
                    } else {
                        pickedContactsList.add(contactPicked)
                        AppManager.getInstance(this@AddContactActivity).saveArrayList(pickedContactsList, "CONTACTS_LIST")

                        // return to previous activity with a proper message
                        setResult(myRequestCodeForAddedContact)

                        // An interstitial will be shown with some probability
                        val frequencyRateOfShowingUpInterstitial = Random().nextInt(100)
                        // nextInt(100) gives 0 to 99. For example, a configured value of 30 shows
                        // the ad for 0 to 29, about 30% of presses, but only if it has loaded.
                        // Otherwise the activity finishes straight away.
                        if(frequencyRateOfShowingUpInterstitial < resources.getInteger(R.integer.frequencyRateOfAddContactInterstitialShowingUp) &&
                                mInterstitialAd.isLoaded ) {
                            // start interstitial
                            mInterstitialAd.show()
                        } else {
                            finish()
                        }
                    }
                } else {
                    Toast.makeText(this@AddContactActivity, "Please pick some contact", Toast.LENGTH_SHORT).show()
                }
            }

        })

        // editText contact
        editTextContacts.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Any edit changes what the list shows, so the old selection is cleared rather
                // than kept pointing at a row that may be gone.
                contactPicked = null
                listOfContactsAdapter.deselectItem()
                listOfContactsAdapter.notifyDataSetChanged()
            }

            // Runs before each change, so filter always narrows from the full list rather than
            // from the previous result.
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // Resets shownContacts to the full list before each change; onTextChanged then
                // narrows it.
                resetShownContacts()
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val text: String = s.toString()
                // filter method
                filter(text)
            }
        })
    }

    fun filter(charText: String) {
        // An empty query restores every contact. That branch skips notifyDataSetChanged, but
        // afterTextChanged notifies anyway.
        shownContacts.clear()
        if (charText.isEmpty()) {
            shownContacts.addAll(arrayListOfContacts)
        } else {
            for (i in 0..arrayListOfContacts.count()-1) {
                val item = arrayListOfContacts[i] as ContactAndColor
                // Names match case-insensitively in the default locale. Numbers match as an exact
                // substring of the space-free stored number. For example, "an" finds "Anna", but
                // "555 1" misses "5551234".
                if (item.contactName!!.lowercase(Locale.getDefault()).contains(charText.lowercase(Locale.getDefault()))
                        || item.contactNumber!!.contains(charText)) {
                    shownContacts.add(arrayListOfContacts[i])
                }
            }
            listOfContactsAdapter.notifyDataSetChanged()
        }
    }

    /**
     * shownContacts is the list the adapter holds, so it is refilled in place rather than replaced.
     */
    private fun resetShownContacts() {
        shownContacts.clear()
        shownContacts.addAll(arrayListOfContacts)
    }

    // getting telephone number
    private fun getContacts(contactArrayList : ArrayList<Any>, cr: ContentResolver) {
        // Returns one row per phone number, sorted by display name, so a person with two numbers
        // yields two entries.
        val cur: Cursor? = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            null, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC")
        // When there are no rows, a toast is shown and the activity finishes without creating an
        // adapter.
        if(cur?.count!! >0) {
            while (cur.moveToNext()) {
                val uriToImage = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI))
                // A missing thumbnail leaves imageToShow null, and its toString then stores the
                // text "null" in the contact.
                val imageToShow : Uri? = if (uriToImage != null){
                    Uri.parse(uriToImage)
                } else {
                    null
                }
                val name = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
                val phoneNumber = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))

                // Removing spaces makes "555 1234" and "5551234" equal for the duplicate check
                // below. Every contact starts black.
                val contactToInsert = ContactAndColor(name, phoneNumber.replace(" ", ""), imageToShow.toString(), Color.BLACK)
                // Checking if this kind of contact has already been added
                if(!checkIfThisContactIsAdded(contactToInsert, contactArrayList)){
                    contactArrayList.add(contactToInsert)
                }
            }
            cur.close()
            // Fills shownContacts before the adapter receives it, so the list starts complete.
            resetShownContacts()
            listOfContactsAdapter = ListOfContactsAdapter(this@AddContactActivity, shownContacts, object : ListOfContactsAdapter.ListOfContactsInterface{
                override fun onContactPicked(contact: ContactAndColor) {
                    // Only records the choice. pickedColor is applied to it when Done is pressed.
                    contactPicked = contact
                    Log.i("Orla", contact.contactName)
                }

            })
            // RecycleView
            recyclerViewOfContacts.adapter = listOfContactsAdapter
            val linearLayoutManager = LinearLayoutManager(this@AddContactActivity, LinearLayoutManager.VERTICAL, false)
            recyclerViewOfContacts.layoutManager = linearLayoutManager
            // divider
            val dividerItemDecoration = DividerItemDecoration(recyclerViewOfContacts.context, linearLayoutManager.orientation)
            recyclerViewOfContacts.addItemDecoration(dividerItemDecoration)


        } else {
            cur.close()
            Toast.makeText(this, "No contacts have been found.", Toast.LENGTH_LONG).show()
            finish()
        }
    }

    /**
     * Looks for the same name and number in the saved list. Returns false for an empty list.
     */
    private fun checkIfThisContactIsAlreadyAdded(contactToCheck : ContactAndColor, contactArrayList : ArrayList<ContactAndColor>) : Boolean {
        contactArrayList.forEach { contact ->
            if(contactToCheck.contactName == contact.contactName
                && contactToCheck.contactNumber == contact.contactNumber) {
                return true
            }
        }
        return false
    }

    /**
     * The same name and number test, run on the Any-typed contact list, with each entry cast to
     * ContactAndColor.
     */
    private fun checkIfThisContactIsAdded(contactToCheck : ContactAndColor, contactArrayList : ArrayList<Any>) : Boolean {
        contactArrayList.forEach { anyContact ->
            val contact = anyContact as ContactAndColor
            if(contactToCheck.contactName == contact.contactName
                && contactToCheck.contactNumber == contact.contactNumber) {
                return true
            }
        }
        return false
    }

    override fun onPause() {
        // The banner is paused before the activity pauses, resumed after it resumes, and destroyed
        // before it is destroyed.
        adView.pause()
        super.onPause()
    }
    override fun onResume() {
        super.onResume()
        adView.resume()

    }
    override fun onDestroy() {
        adView.destroy()
        super.onDestroy()
    }
}
