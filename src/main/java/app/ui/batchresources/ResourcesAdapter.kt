/*
 * Lists one folder level as a single RecyclerView: folder rows first, then video rows. Both come
 * from the lists the caller passes in, which the adapter changes in place. Each bind rebuilds a
 * row from scratch, and taps, sharing and the options menus are handed to the Listener. The
 * Listener also formats durations and decides whether the share icon shows.
 */
package app.ui.batchresources

import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.common.utils.toVisibility
import co.april2019.slep.R
import co.classplus.app.data.model.freeresources.FolderModel
import co.classplus.app.data.model.resources.ResourceItem

/** Folder rows, then video rows; setFolders/setVideos append a page. */
class ResourcesAdapter(
    private val folders: ArrayList<FolderModel>, private val videos: ArrayList<ResourceItem>,
    private val listener: Listener, isFreeResource: Boolean, private val canManage: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface Listener {
        fun onFolderOpened(folder: FolderModel)
        fun onFolderEditRequested(folder: FolderModel)
        fun onFolderDeleteRequested(folder: FolderModel)
        fun onItemRename(item: ResourceItem, position: Int)
        fun onItemDeleteRequested(item: ResourceItem)
        fun onItemVisibilityRequested(item: ResourceItem)
        fun onVideoClicked(item: ResourceItem)
        fun onShareVideo(item: ResourceItem)
        fun canEditResources(): Boolean
        fun isBatchActive(): Boolean
        fun getSearchQuery(): String
        fun hasShareData(): Boolean
        fun logResourceDelete()
        fun isPaginationEnabled(): Boolean
        fun formatDuration(duration: String): String
    }

    /**
     * Positions below folders.size are folders and the rest are videos; with 3 folders, position 4
     * is videos[1].
     */
    override fun getItemCount() = folders.size + videos.size

    /**
     * The layout id doubles as the view type, and onCreateViewHolder inflates it directly.
     */
    override fun getItemViewType(position: Int) = if (position < folders.size) R.layout.item_resource_folder else R.layout.item_resource_video

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val v = holder.itemView
        val title = v.findViewById<TextView>(R.id.tvTitle)
        val manage = (canManage || listener.isPaginationEnabled()).toVisibility()
        if (position < folders.size) {
            val folder = folders[position]
            title.text = folder.name
            v.setOnClickListener { listener.onFolderOpened(folder) }
            v.findViewById<View>(R.id.ivFolderMore).run {
                visibility = manage
                setOnClickListener {
                    // Any choice other than edit is treated as delete.
                    popup(it, R.menu.menu_folder_options, {}) { id ->
                        if (id == R.id.action_edit) listener.onFolderEditRequested(folder) else listener.onFolderDeleteRequested(folder)
                    }
                }
            }
            // Folder rows stop here; the rest binds a video row.
            return
        }
        val item = videos[position - folders.size]
        title.text = item.title
        // A null duration clears the text.
        v.findViewById<TextView>(R.id.tvDuration).text = item.duration?.let { listener.formatDuration(it) }
        v.findViewById<View>(R.id.tvHidden).visibility = (item.isHidden == 1).toVisibility()
        v.setOnClickListener { listener.onVideoClicked(item) }
        v.findViewById<View>(R.id.ivShare).run {
            visibility = listener.hasShareData().toVisibility()
            setOnClickListener { listener.onShareVideo(item) }
        }
        v.findViewById<View>(R.id.ivVideoMore).run {
            visibility = manage
            setOnClickListener {
                // For a hidden item, the visibility entry is retitled with list_show.
                popup(it, R.menu.menu_video_options, { m ->
                    if (item.isHidden == 1) m.findItem(R.id.action_visibility).setTitle(R.string.list_show)
                }) { id ->
                    when (id) {
                        // Reads the holder's position at click time, so the rename targets the
                        // row's current place even if rows moved since binding.
                        R.id.action_rename -> listener.onItemRename(item, holder.adapterPosition)
                        R.id.action_visibility -> listener.onItemVisibilityRequested(item)
                        else -> listener.onItemDeleteRequested(item)
                    }
                }
            }
        }
    }

    private fun popup(anchor: View, menuRes: Int, setup: (Menu) -> Unit, onPick: (Int) -> Unit) = PopupMenu(anchor.context, anchor).run {
        inflate(menuRes)
        setup(menu)
        // Returning true marks the click as handled.
        setOnMenuItemClickListener { onPick(it.itemId); true }
        show()
    }

    /**
     * These append a page; call clear before loading a first page.
     */
    fun setFolders(list: List<FolderModel>) { folders.addAll(list); notifyDataSetChanged() }
    fun setVideos(list: List<ResourceItem>) { videos.addAll(list); notifyDataSetChanged() }
    fun clear() { folders.clear(); videos.clear(); notifyDataSetChanged() }

    /**
     * position is an adapter position; with 2 folders, position 5 updates videos[3]. A folder
     * position gives a negative index, so nothing changes.
     */
    fun updateName(name: String?, position: Int) {
        videos.getOrNull(position - folders.size)?.let {
            it.title = name
            notifyItemChanged(position)
        }
    }
}
