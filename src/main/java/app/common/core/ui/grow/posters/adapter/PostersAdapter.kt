/*
 * Shows posters as a list of images. updatePosters replaces or extends the adapter's own poster
 * list and redraws every row, and each row loads its poster's imageUrl with Glide.
 */
package app.common.core.ui.grow.posters.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import co.april2019.slep.R
import co.classplus.app.data.model.grow.posters.PostersModel
import com.bumptech.glide.Glide

class PostersAdapter : RecyclerView.Adapter<PostersAdapter.Holder>() {

    private val posters = ArrayList<PostersModel.Poster>()

    class Holder(val image: ImageView) : RecyclerView.ViewHolder(image)

    /**
     * With shouldClearPrevious false the new page is appended. A null list adds nothing, but the
     * list is still cleared when asked and the rows are refreshed.
     */
    fun updatePosters(posters: List<PostersModel.Poster>?, shouldClearPrevious: Boolean) {
        if (shouldClearPrevious) this.posters.clear()
        posters?.let { this.posters.addAll(it) }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_poster, parent, false) as ImageView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Glide shows img_placeholder until the image arrives, and a new load into a recycled view
        // replaces the earlier one.
        Glide.with(holder.image).load(posters[position].imageUrl).placeholder(R.drawable.img_placeholder).into(holder.image)
    }

    override fun getItemCount() = posters.size
}
