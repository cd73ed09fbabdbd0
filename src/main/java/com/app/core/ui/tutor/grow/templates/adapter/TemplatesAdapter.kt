/*
 * Shows video templates as thumbnail-and-title rows and reports a tapped row's template to one
 * registered listener. Callers push data through setItems, which either replaces or appends and
 * then redraws every row. Each row's click handler is attached once, when its holder is created,
 * and looks the template up by the holder's current position at tap time.
 */
package com.app.core.ui.tutor.grow.templates.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.april2019.slep.R
import co.classplus.app.data.model.grow.videos.VideoTemplate
import com.bumptech.glide.Glide

class TemplatesAdapter : RecyclerView.Adapter<TemplatesAdapter.Holder>() {

    interface TemplateClickListener {
        fun onTemplateClick(videoTemplate: VideoTemplate)
    }

    private val items = ArrayList<VideoTemplate>()
    private var listener: TemplateClickListener? = null

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnail: ImageView = view.findViewById(R.id.ivThumbnail)
        val title: TextView = view.findViewById(R.id.tvTitle)
    }

    fun setTemplateClickListener(l: TemplateClickListener) {
        listener = l
    }

    /**
     * toClear true replaces the list; false appends a page after the rows already shown.
     */
    fun setItems(items: ArrayList<VideoTemplate>, toClear: Boolean) {
        if (toClear) this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val holder = Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_video_template, parent, false))
        holder.itemView.setOnClickListener {
            // getOrNull ignores taps while the holder has no position (RecyclerView.NO_POSITION is
            // -1), and a null listener simply drops the tap.
            items.getOrNull(holder.bindingAdapterPosition)?.let { listener?.onTemplateClick(it) }
        }
        return holder
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        Glide.with(holder.thumbnail).load(item.thumbnailUrl).placeholder(R.drawable.img_placeholder).into(holder.thumbnail)
    }

    override fun getItemCount() = items.size
}
