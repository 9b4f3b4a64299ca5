/*
 * Lists contacts with an icon, a name and a check mark, and lets the user pick one. The selection
 * lives in two fields: pickedPosition, used when rows are rebound, and previouslyPickedItem, the
 * check-mark view last drawn checked, so a tap can uncheck it directly without a rebind. A tap
 * first reports the contact through ListOfContactsInterface, then moves the check mark and records
 * the new position. deselectItem clears both fields but redraws nothing.
 */
package com.startapp.adapters

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.startapp.R
import com.startapp.models.ContactAndColor

import java.util.ArrayList

public class ListOfContactsAdapter(
    private var context: Context,
    private val arrayListOfContactsAndColors: ArrayList<Any?>,
    private val listener: ListOfContactsInterface
) : RecyclerView.Adapter<ListOfContactsAdapter.MyViewHolder>() {

    inner class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var imgViewIcon: ImageView = v.findViewById(R.id.imgViewIcon)
        var imgViewCheckMark: ImageView = v.findViewById(R.id.imgViewCheckMark)
        var txtViewItemName: TextView = v.findViewById(R.id.txtViewItemName)
        var imgViewItem: ImageView = v.findViewById(R.id.imgViewItem)
    }

    /**
     * Points at a view inside a holder, so it is only correct while that holder still shows
     * pickedPosition; binding the picked position again resets it to the new holder.
     */
    private var previouslyPickedItem: ImageView? = null
    /**
     * -1 means nothing is picked; it can never equal an adapter position.
     */
    private var pickedPosition: Int = -1

    interface ListOfContactsInterface {
        fun onContactPicked(contact: ContactAndColor)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_list, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return arrayListOfContactsAndColors.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Elements are stored as Any? and cast here; a null or non-ContactAndColor element makes
        // the cast throw.
        val contactAndColor: ContactAndColor =
            arrayListOfContactsAndColors[position] as ContactAndColor

        // Reset first because a recycled holder may still show the check from another position.
        holder.imgViewCheckMark.setImageDrawable(
            ContextCompat.getDrawable(
                context,
                R.drawable.blue_not_checked
            )
        )

        if (pickedPosition == position) {
            holder.imgViewCheckMark.setImageDrawable(
                ContextCompat.getDrawable(
                    context, R.drawable.blue_check
                )
            )
            // Keeps the reference on the holder that now shows the picked row, so the next tap
            // unchecks the visible view and not a recycled one.
            previouslyPickedItem = holder.imgViewCheckMark
        }
        //if picture isn't null
        if (contactAndColor.contactBitmap != "null") {
            try {
                val bitMap = MediaStore.Images.Media.getBitmap(
                    context.getContentResolver(),
                    Uri.parse(contactAndColor.contactBitmap)
                )
                holder.imgViewIcon.setImageDrawable(BitmapDrawable(context.resources, bitMap))
            } catch (e: Exception) {
                Log.i("Ivona", e.toString())
                holder.imgViewIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.contact))
            }
        } else {
            holder.imgViewIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.contact))
        }
        holder.txtViewItemName.setText(contactAndColor.contactName)

        holder.imgViewItem.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener.onContactPicked(contactAndColor)
                // Null on the first pick and after deselectItem, so nothing is unchecked then.
                if (previouslyPickedItem != null) {
                    previouslyPickedItem?.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.blue_not_checked
                        )
                    )
                }
                previouslyPickedItem = holder.imgViewCheckMark
                previouslyPickedItem!!.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.blue_check
                    )
                )
                // Stored so that later binds of this position draw it checked; if the picked row
                // is scrolled off and a recycled holder later shows another contact, the bind at
                // 281 clears the check.
                pickedPosition = position
            }
        })
    }

    /**
     * Only forgets the selection: a check mark already on screen stays until its row is rebound,
     * and that bind draws it unchecked because pickedPosition is -1.
     */
    public fun deselectItem() {
        previouslyPickedItem = null
        pickedPosition = -1
    }
}
