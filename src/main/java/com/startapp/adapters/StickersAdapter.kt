/*
 * Shows sticker drawables looked up by name and tracks which single sticker is currently picked.
 * Each bind loads the drawable through HelperManager, resets its opacity and dims the cell whose
 * position equals pickedPosition. A tap reports the sticker name to the listener, then moves the
 * dimmed highlight from the previously picked view to the tapped one.
 */
package com.startapp.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.startapp.R
import com.startapp.helpers.HelperManager

class StickersAdapter(private val context: Context,
                      private val arrayListOfStickerDrawableNames: ArrayList<Any>,
                      private val listener: StickerPickedInterface) :
    RecyclerView.Adapter<StickersAdapter.MyViewHolder>() {


    /**
     * The view now dimmed as picked, kept so the next tap can restore it to full opacity; it stays
     * null until the first pick.
     */
    var previouslyPickedSticker: ImageView? = null
    /**
     * Starts at -1, which matches no position, so no sticker is dimmed until one is tapped.
     */
    var pickedPosition = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_sticker, parent, false)
        return MyViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return arrayListOfStickerDrawableNames.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        // Every element must be a String, or this cast throws ClassCastException.
        val stickerString = arrayListOfStickerDrawableNames[position] as String
        val stickerDrawable = HelperManager.getDrawableByName(context, stickerString)
        holder.imgViewSticker.setImageDrawable(stickerDrawable)
        // Recycled holders may still be dimmed from another position, so opacity is reset before
        // the picked check.
        holder.imgViewSticker.alpha = 1.0f

        if(pickedPosition == position) {
            holder.imgViewSticker.alpha = .4f
            // The picked item may be rebound into a different holder, so the tracked view is
            // updated to it here.
            previouslyPickedSticker = holder.imgViewSticker
        }

        holder.imgViewSticker.setOnClickListener {
            listener.onStickerPicked(stickerString)
            // Null before the first tap, so there is nothing to restore then.
            if(previouslyPickedSticker != null)
                previouslyPickedSticker!!.alpha = 1.0f

            previouslyPickedSticker = holder.imgViewSticker
            previouslyPickedSticker!!.alpha = .4f
            pickedPosition = position
        }
    }

    inner class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var imgViewSticker: ImageView = v.findViewById(R.id.imgViewSticker)
    }

    interface StickerPickedInterface {
        fun onStickerPicked(drawableName: String)
    }

}
