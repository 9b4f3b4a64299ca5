/*
 * Shows contacts as images with a tinted border and a name, followed by one extra ADD cell after
 * the last contact. getItemCount reports the contact count plus one, and onBindViewHolder treats
 * the position equal to the list size as the ADD cell. A tap on ADD and a long press on a contact
 * are passed to ContactAdapterInterface with the bound position; the adapter never changes the
 * list itself. Holders are reused between both kinds of cell, so each branch clears the other
 * branch's listener and sets border visibility itself.
 */
package com.startapp.adapters

import android.content.Context
import android.graphics.PorterDuff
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

public class ContactsAdapter(
    private var context: Context,
    private val arrayListContactsAndColors: ArrayList<ContactAndColor>,
    private val listener: ContactAdapterInterface
) : RecyclerView.Adapter<ContactsAdapter.MyViewHolder>() {

    inner class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var imgViewContactImage: ImageView = v.findViewById(R.id.imgViewContactImage)
        var imgViewContactBorder: ImageView = v.findViewById(R.id.imgViewContactBorder)
        var txtViewContactName: TextView = v.findViewById(R.id.txtViewContactName)
    }

    /**
     * onAddContactPicked receives the ADD cell's position, which equals the contact count at bind
     * time; onContactDeletionPicked receives an index into the contact list.
     */
    interface ContactAdapterInterface {
        fun onAddContactPicked(position: Int)

        fun onContactDeletionPicked(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_contact, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        // With 3 contacts this returns 4: positions 0 to 2 are contacts and 3 is ADD. An empty
        // list still gives 1 item, the ADD cell alone.
        return arrayListContactsAndColors.size + 1
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        if (position == arrayListContactsAndColors.size) {
            holder.imgViewContactImage.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.add_contact
                )
            )
            // The ADD cell has no border; the contact branch makes it visible again, because the
            // holder may be reused for a contact.
            holder.imgViewContactBorder.visibility = View.INVISIBLE
            holder.txtViewContactName.setText("ADD")
            // A reused contact holder would otherwise keep its delete-on-long-press.
            holder.imgViewContactImage.setOnLongClickListener(null)

            holder.imgViewContactImage.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {

                    listener.onAddContactPicked(position)
                }
            })
        } else {


//if picture isn't null, load it in
            val contactAndColor = arrayListContactsAndColors[position]
            // Compares against the literal text "null", not a Kotlin null, as the marker for a
            // contact with no picture; any other value is parsed as a content Uri.
            if (contactAndColor.contactBitmap != "null") {
                try {
                    // getBitmap decodes the whole image during binding. Any failure is logged and
                    // the plain contact picture is shown.
                    val bitMap = MediaStore.Images.Media.getBitmap(
                        context.getContentResolver(),
                        Uri.parse(contactAndColor.contactBitmap)
                    )
                    holder.imgViewContactImage.setImageDrawable(BitmapDrawable(context.resources, bitMap))
                } catch (e: Exception) {
                    Log.i("Ivona", e.toString())
                    holder.imgViewContactImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.contact))
                }
            } else {
                holder.imgViewContactImage.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.contact
                    )
                )
            }
            holder.imgViewContactBorder.visibility = View.VISIBLE
            // SRC_ATOP paints contactColor only over the border image's opaque pixels, so the
            // border keeps its shape and takes the contact's color.
            holder.imgViewContactBorder.setColorFilter(
                contactAndColor.contactColor,
                PorterDuff.Mode.SRC_ATOP
            )
            holder.txtViewContactName.setText(contactAndColor.contactName)
            // A reused ADD holder would otherwise keep its add-on-tap.
            holder.imgViewContactImage.setOnClickListener(null)
            holder.imgViewContactImage.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(view: View): Boolean {
                    // The position was captured at bind time; if the list has since shrunk, e.g.
                    // after a deletion with no rebind, the guard keeps an index past the end from
                    // reaching the listener.
                    if (position < arrayListContactsAndColors.size) {
                        listener.onContactDeletionPicked(position)
                    }
                    // Returning true consumes the long press, so no click is dispatched after it.
                    return true
                }
            })
        }
    }
}
