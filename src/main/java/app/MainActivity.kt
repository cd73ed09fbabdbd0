/*
 * Hosts three tabs over the folder screen it extends. The start tab comes from the "tab" extra.
 * Each later tab choice stores its position and swaps in the matching fragment through
 * show(createFragment()). Tab 2 builds the study material fragment from the batch and co-owner
 * extras.
 */
package app

import android.os.Bundle
import android.view.View
import app.grow.posters.ui.PostersFragment
import app.grow.posters.ui.VideoCollateralFragment
import app.ui.batchresources.BatchResourcesFragment
import co.april2019.slep.R
import co.classplus.app.data.model.base.BatchBaseModel
import co.classplus.app.ui.common.freeresources.multilevelFolderDetails.MultilevelFolderDetailsActivity
import com.google.android.material.tabs.TabLayout

/** The launcher: Posters, Videos and Study material tabs (extra "tab" 0..2) over the folder host. */
class MainActivity : MultilevelFolderDetailsActivity(), TabLayout.OnTabSelectedListener {
    private var tab = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, so createFragment already sees the requested tab if the base
        // class calls it during creation. For example, an extra of 5 becomes 2 and -1 becomes 0.
        tab = intent.getIntExtra("tab", 0).coerceIn(0, 2)
        super.onCreate(savedInstanceState)
        val tabs = findViewById<TabLayout>(R.id.tabs)!!
        tabs.visibility = View.VISIBLE
        // Adding each tab with selected=false keeps TabLayout from selecting the first tab as the
        // tabs are added.
        for (t in intArrayOf(R.string.list_posters, R.string.list_videos, R.string.list_study_material)) tabs.addTab(tabs.newTab().setText(t), false)
        tabs.getTabAt(tab)!!.select()
        // Registered after the initial select, so that select never reaches onTabSelected and show
        // is not called from onCreate.
        tabs.addOnTabSelectedListener(this)
    }

    override fun onTabSelected(t: TabLayout.Tab) {
        tab = t.position
        show(createFragment())
    }

    override fun onTabUnselected(t: TabLayout.Tab) {}
    override fun onTabReselected(t: TabLayout.Tab) {}

    override fun createFragment() = when (tab) {
        0 -> PostersFragment.newInstance()
        1 -> VideoCollateralFragment.newInstance()
        else -> intent.getParcelableExtra<BatchBaseModel>("param_batch_details").let {
            BatchResourcesFragment.newInstance(it, intent.getParcelableExtra("param_coowner_settings"), it == null, 0)
        }
    }
}
