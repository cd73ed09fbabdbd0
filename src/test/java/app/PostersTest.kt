/*
 * Drives the posters tab (tab 0) end to end against the stub backend. It checks the first tag's
 * first page, tag switching, paging, refresh and both kinds of load failure, reading results
 * through the screen's views and the activity-scoped view model.
 */
package app

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.core.ui.grow.posters.view.viewmodel.PostersViewModelV2
import app.grow.posters.ui.PostersFragment
import backend.StubServer
import co.april2019.slep.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PostersTest : ScreenTest() {
    private val items get() = a.view<RecyclerView>(R.id.postersList)
    private val tags get() = a.view<RecyclerView>(R.id.filterTagsList)
    private val vm get() = ViewModelProvider(a)[PostersViewModelV2::class.java]

    private fun open() {
        launch(0)
        waitUntil("first page") { items.count() == 10 }
    }

    @Test
    fun opensFirstTagInTwoColumns() {
        open()
        assertEquals(2, (items.layoutManager as GridLayoutManager).spanCount)
        assertTrue(vm.selectedTag!!.isSelected)
        assertEquals(1, vm.selectedTag!!.id)
    }

    @Test
    fun initialCategoryArgumentSelectsThatTag() {
        open()
        // Replacing the screen with a fragment made for tag 2 checks that this argument overrides
        // the default first tag; tag 2 has three posters.
        a.supportFragmentManager.beginTransaction().replace(R.id.container, PostersFragment.newInstance(2)).commitNow()
        waitUntil("tag 2") { items.count() == 3 }
        assertEquals(2, vm.selectedTag!!.id)
    }

    @Test
    fun tagClickLoadsThatTag() {
        open()
        tags.getChildAt(1).performClick()
        waitUntil("tag 2") { items.count() == 3 }
        assertEquals(2, vm.selectedTag!!.id)
    }

    @Test
    fun scrollingToTheEndAppendsTheNextPageOnce() {
        open()
        // The first scroll fetches a second page holding one poster. The second scroll finds
        // nothing more, so the count stays at 11.
        items.scrollBy(0, 10000)
        waitUntil("second page") { items.count() == 11 && !vm.isLoading }
        items.scrollBy(0, 10000)
        waitUntil("no third page") { !vm.isLoading }
        assertEquals(11, items.count())
    }

    @Test
    fun pullToRefreshReloadsFromScratch() {
        open()
        pullToRefresh(R.id.swipeRefreshLayout)
        assertEquals(10, items.count())
    }

    @Test
    fun failedTagsLoadShowsLoaderAndServerMessage() {
        // Without the tags in the stub data, the tags request fails, so the loader stays up and
        // both lists stay hidden.
        StubServer.data.remove("posterTags")
        launch(0)
        waitUntil("error") { toast() == "No poster tags" }
        assertEquals(View.VISIBLE, a.view<View>(R.id.loader).visibility)
        assertEquals(View.GONE, items.visibility)
        assertEquals(View.GONE, tags.visibility)
    }

    @Test
    fun failedPostersLoadKeepsShownPostersAndTags() {
        open()
        // Dropping the second tag after its chip is drawn makes that tag's poster request fail,
        // while the earlier posters and chips stay visible.
        StubServer.data.getAsJsonArray("posterTags").remove(1)
        tags.getChildAt(1).performClick()
        waitUntil("error") { toast() == "No poster tag 2" }
        assertEquals(View.GONE, a.view<View>(R.id.loader).visibility)
        assertEquals(View.VISIBLE, items.visibility)
        assertEquals(View.VISIBLE, tags.visibility)
    }
}
