/*
 * Looks up every view of the batch resources screen once, when the binding is built from the
 * inflated layout. Views inside included sections are reached through nested holders rooted at
 * each section's container. Because the properties have non-null Kotlin types, a layout missing
 * any of these ids makes construction throw NullPointerException.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.april2019.slep.R

class FragmentBatchResourcesBinding(val root: View) {
    /**
     * Each nested holder searches only below its own container view, not the whole screen.
     */
    class Section(val root: View) {
        val tvSort: TextView = root.findViewById(R.id.tvSort)
        val banner: View = root.findViewById(R.id.banner)
        val tvTotal: TextView = root.findViewById(R.id.tvTotal)
        val llFilter: View = root.findViewById(R.id.llFilter)
        val filterIcon: ImageView = root.findViewById(R.id.filterIcon)
        val sortIcon: ImageView = root.findViewById(R.id.sortIcon)
    }

    class Header(val llItemAnnouncementsHeader: View) {
        val tvVisibility: TextView = llItemAnnouncementsHeader.findViewById(R.id.tvVisibility)
        val fab: View = llItemAnnouncementsHeader.findViewById(R.id.fab)
    }

    class Search(val layoutSearchContainer: View) {
        val searchView: SearchView = layoutSearchContainer.findViewById(R.id.searchView)
        val tvSearch: TextView = layoutSearchContainer.findViewById(R.id.tvSearch)
        val searchIcon: ImageView = layoutSearchContainer.findViewById(R.id.searchIcon)
    }

    class HelpVideos(val llHelpVideoContainer: View) {
        val tvHelpVideoButton: TextView = llHelpVideoContainer.findViewById(R.id.tvHelpVideoButton)
    }

    /**
     * Each section container is looked up on root first and then handed to its holder.
     */
    val layoutSection = Section(root.findViewById(R.id.layoutSection))
    val layoutHeader = Header(root.findViewById(R.id.llItemAnnouncementsHeader))
    val llCommonSearchView = Search(root.findViewById(R.id.layoutSearchContainer))
    val llHelpVideos = HelpVideos(root.findViewById(R.id.llHelpVideoContainer))
    val tvEmptyMsg: TextView = root.findViewById(R.id.tvEmptyMsg)
    val tvEmptySubMsg: TextView = root.findViewById(R.id.tvEmptySubMsg)
    val llNoResources: View = root.findViewById(R.id.llNoResources)
    val scrollView: NestedScrollView = root.findViewById(R.id.scrollView)
    val swipeRefresh: SwipeRefreshLayout = root.findViewById(R.id.swipeRefresh)
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)

    companion object {
        // With attach true, inflate returns parent itself, so root is then the parent and lookups
        // search all of it.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            FragmentBatchResourcesBinding(inflater.inflate(R.layout.fragment_batch_resources, parent, attach))
    }
}
