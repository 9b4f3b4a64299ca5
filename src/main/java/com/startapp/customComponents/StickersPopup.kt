/*
 * Shows a dialog with a three-column grid of sticker drawables named "emoji_" plus a number,
 * sorted by that number. Tapping a sticker only records its name; the Yes button then passes that
 * name to the AddStickerInterface given to the constructor and closes the dialog, or shows a toast
 * if nothing was tapped.
 */
package com.startapp.customComponents

import android.app.Activity
import android.os.Bundle
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import com.startapp.R
import com.startapp.adapters.StickersAdapter
import com.startapp.helpers.HelperManager
import kotlinx.android.synthetic.main.popup_stickers.*

class StickersPopup(activity: Activity, private var listener: AddStickerInterface) : BlurPopupDialogNEW(activity, R.layout.popup_stickers) {

    interface AddStickerInterface {
        fun onUserPickedSticker(pickedSticker: String)
    }

    // Stays empty until a sticker is tapped, and the Yes button treats the empty string as no
    // choice.
    var pickedStickerName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setLayoutAndListeners()

        // The text after "emoji_" must parse as an Int or the sort below throws; numeric order
        // puts "emoji_2" before "emoji_10", which plain string order would not.
        val list = HelperManager.getNamesForPrefixWithDigits("emoji_")

        // order by the number that follows the "emoji_" prefix
        list.sortWith(Comparator { string1, string2 -> string1.substring("emoji_".length).toInt() - string2.substring("emoji_".length).toInt() })

        val adapter = StickersAdapter(context, ArrayList<Any>(list),
                object : StickersAdapter.StickerPickedInterface {
                    override fun onStickerPicked(drawableName: String) {
                        pickedStickerName = drawableName
                    }
                })

        recyclerViewStickers.adapter = adapter
        val manager = GridLayoutManager(context, 3)
        recyclerViewStickers.layoutManager = manager
    }

    private fun setLayoutAndListeners() {
        imgViewYes.setOnClickListener {
            if (pickedStickerName != "") {
                listener.onUserPickedSticker(pickedStickerName)
                dismiss()
            } else {
                Toast.makeText(context, "Please choose the sticker", Toast.LENGTH_SHORT).show()
            }
        }

        imgViewClose.setOnClickListener {
            dismiss()
        }
    }
}
