/*
 * Draws the filter tags as rounded chips with single selection. A click marks only the tapped tag
 * as selected, redraws all chips and then tells the listener which tag and position were chosen.
 * The selection lives in each tag's isSelected flag, so the owner of the list sees it too.
 */
package app.common.core.ui.grow.posters.view.adapter

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.april2019.slep.R
import co.classplus.app.data.model.grow.common.MarketingFilterTag

class FilterAdapter(
    private val tags: ArrayList<MarketingFilterTag>?,
    private val selectedColor: Int,
    private val listener: FilterClickListener
) : RecyclerView.Adapter<FilterAdapter.Holder>() {

    interface FilterClickListener {
        fun onFilterClicked(tag: MarketingFilterTag, position: Int)
    }

    class Holder(val chip: TextView) : RecyclerView.ViewHolder(chip)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val holder = Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_filter_chip, parent, false) as TextView)
        holder.chip.setOnClickListener {
            val position = holder.bindingAdapterPosition
            // bindingAdapterPosition is -1 while the holder has no position. getOrNull then yields
            // null and the click is ignored, as it also is when tags is null.
            val tag = tags?.getOrNull(position) ?: return@setOnClickListener
            // Uses identity comparison, so exactly one tag object ends up selected.
            tags.forEach { it.isSelected = it === tag }
            notifyDataSetChanged()
            listener.onFilterClicked(tag, position)
        }
        return holder
    }

    override fun onBindViewHolder(holder: Holder, position: Int) = with(holder.chip) {
        // The !! holds because getItemCount is 0 for a null list, so binding never runs then.
        val selected = tags!![position].isSelected
        text = tags[position].name
        setTextColor(resources.getColor(if (selected) R.color.white else R.color.grow_dark))
        background = GradientDrawable().apply {
            // 16dp in pixels, for example 32px on a screen with density 2.0.
            cornerRadius = 16 * resources.displayMetrics.density
            setColor(if (selected) selectedColor else resources.getColor(R.color.grow_grey))
        }
    }

    override fun getItemCount() = tags?.size ?: 0
}
