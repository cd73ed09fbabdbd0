/*
 * A view binding that looks up each view of fragment_video_collateral by id once, at construction.
 */
package com.app.core.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.april2019.slep.R

class FragmentVideoCollateralBinding(val root: View) {
    val swipeRefreshLayout: SwipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout)
    val rvTagFilters: RecyclerView = root.findViewById(R.id.rvTagFilters)
    val rvTemplates: RecyclerView = root.findViewById(R.id.rvTemplates)
    /**
     * Included only wraps a root view, giving the included layouts the same root access as the
     * binding itself.
     */
    val clMyVideosAction = Included(root.findViewById(R.id.clMyVideosAction))
    val incShimmerView = Included(root.findViewById(R.id.incShimmerView))

    class Included(val root: View)

    companion object {
        // attach is passed straight to the inflater, and the inflated root becomes the binding's
        // root.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            FragmentVideoCollateralBinding(inflater.inflate(R.layout.fragment_video_collateral, parent, attach))
    }
}
