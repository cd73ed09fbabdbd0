/*
 * Checks the resource list screen's content and list controls for free material and for batch B1.
 * Covered are folders before videos, the batch-only header and hidden marks, search, sort, tag
 * filter, paging, refresh, folder opening, the help video and load errors. open waits until
 * exactly n items are in the adapter, so each test starts from a loaded first page.
 */
package app

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.ApiResource
import app.ui.batchresources.BatchResourcesFragment
import app.ui.batchresources.BatchResourcesViewModel
import co.april2019.slep.R
import co.classplus.app.data.model.resources.FreeResourceV2ApiModel
import co.classplus.app.data.model.base.NameId
import co.classplus.app.ui.common.freeresources.multilevelFolderDetails.MultilevelFolderDetailsActivity
import co.classplus.app.ui.tutor.batchdetails.resources.ytcustom.YTPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.util.ReflectionHelpers

class ResourcesListTest : ScreenTest() {
    private fun text(id: Int) = a.view<TextView>(id).text.toString()
    private fun open(n: Int, user: String = "tutor", batch: String? = null) = openResources(n, user, batch)

    private fun scrollToEnd() {
        val scroll = a.view<NestedScrollView>(R.id.scrollView)
        // Scrolls so the list's bottom edge meets the bottom of the viewport. For example, a list
        // ending at 2400 in a view 1000 high scrolls to 1400.
        scroll.scrollTo(0, list.bottom - scroll.height)
        // The scroll-changed dispatch is invoked through reflection so listeners registered on the
        // view tree observer run at once.
        ReflectionHelpers.callInstanceMethod<Any>(scroll.viewTreeObserver, "dispatchOnScrollChanged")
    }

    @Test
    fun freeMaterialListsFoldersThenVideosWithTotal() {
        open(10)
        // Ten rows are loaded while the total reports 11, which leaves one item for the next page.
        assertEquals("Total: 11", text(R.id.tvTotal))
        assertEquals(listOf("Sample papers", "Chapter notes", "Derivatives"), titles().take(3))
        // Row 2 is the first video after the two folders, and its duration shows as minutes and
        // seconds.
        assertEquals("1:35", list.getChildAt(2).findViewById<TextView>(R.id.tvDuration).text)
        assertEquals(View.GONE, a.view<View>(R.id.llItemAnnouncementsHeader).visibility)
    }

    @Test
    fun batchShowsHeaderHiddenMarkAndItsResources() {
        open(5, batch = "B1")
        assertEquals(View.VISIBLE, a.view<View>(R.id.llItemAnnouncementsHeader).visibility)
        assertEquals(a.getString(R.string.file_will_be_visible_all_students_in_batch), text(R.id.tvVisibility))
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById<View>(R.id.tvHidden).visibility)
    }

    @Test
    fun parentGetsTheChildAccountMessage() {
        open(10, user = "parent")
        assertEquals(a.getString(R.string.this_will_only_accessible_by_your_childs_account), text(R.id.tvEmptyMsg))
    }

    @Test
    fun searchReloadsForTheTextAndShowsNoResults() {
        open(10)
        val search = a.view<SearchView>(R.id.searchView)
        search.setQuery("kine", false)
        // Each query change reloads from the server; clearing the query brings back the first ten.
        waitUntil("search") { titles() == listOf("Kinematics") }
        search.setQuery("zzz", false)
        waitUntil("no results") { text(R.id.tvEmptyMsg) == a.getString(R.string.no_results_found) }
        search.setQuery("", false)
        waitUntil("all") { list.count() == 10 }
    }

    @Test
    fun emptyTaggedResultWithoutDataKeepsTheEmptyState() {
        open(5, batch = "B1")
        a.view<SearchView>(R.id.searchView).setQuery("zzz", false)
        waitUntil("no results") { list.count() == 0 }
        val vm = ViewModelProvider(a.screen<BatchResourcesFragment>())[BatchResourcesViewModel::class.java]
        // Sets the tags-selected state and pushes an empty successful response straight into the
        // view model. The screen must keep the no-results message rather than replace it.
        vm.setTagsSelected(true)
        vm.resources.value = ApiResource.success(FreeResourceV2ApiModel())
        assertEquals(a.getString(R.string.no_results_found), text(R.id.tvEmptyMsg))
    }

    @Test
    fun sortByNameReloadsAlphabetically() {
        open(10)
        a.view<View>(R.id.sortIcon).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.sort_option_name))
        // Sorting by name orders the folders alphabetically and still places them before the first
        // video.
        waitUntil("by name") { titles().take(3) == listOf("Chapter notes", "Sample papers", "Algebra basics") }
    }

    @Test
    fun tagFilterShowsTaggedResourcesWithGreenDot() {
        open(5, batch = "B1")
        a.view<View>(R.id.llFilter).performClick()
        waitUntil("tag selector") { shadowOf(a).peekNextStartedActivityForResult() != null }
        val request = shadowOf(a).nextStartedActivityForResult.intent
        // The screen hands the selectable tags to the selector. Returning the first tag shows the
        // three physics resources and swaps the filter icon to the green-dot drawable.
        val tags = request.getParcelableArrayListExtra<NameId>("param_selectable_list")!!
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("PARAM_ITEMS", arrayListOf(tags[0])))
        waitUntil("physics") { titles() == listOf("Mechanics", "Lab safety", "Newton's laws") }
        val icon = a.view<View>(R.id.filterIcon)
        assertEquals(R.drawable.ic_filter_green_dot_color_stroke, shadowOf(icon.background).createdFromResId)
        a.view<View>(R.id.llFilter).performClick()
        waitUntil("tag selector") { shadowOf(a).peekNextStartedActivityForResult() != null }
        val again = shadowOf(a).nextStartedActivityForResult.intent
        // Returning an empty selection clears the filter: all five rows come back and the icon
        // returns to the outline drawable.
        shadowOf(a).receiveResult(again, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("PARAM_ITEMS", arrayListOf<NameId>()))
        waitUntil("all") { list.count() == 5 }
        assertEquals(R.drawable.ic_filter_outline, shadowOf(icon.background).createdFromResId)
    }

    @Test
    fun scrollingToTheEndLoadsTheNextPageOnce() {
        open(10)
        scrollToEnd()
        waitUntil("second page") { list.count() == 11 }
        scrollToEnd()
        // After the one-item second page nothing more is requested, so once the looper drains the
        // count is still 11.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(11, list.count())
    }

    @Test
    fun pullToRefreshReloadsTheFirstPage() {
        open(10)
        scrollToEnd()
        waitUntil("second page") { list.count() == 11 }
        // Refresh drops the appended page and reloads only the first ten.
        pullToRefresh(R.id.swipeRefresh)
        assertEquals(10, list.count())
    }

    @Test
    fun openingAFolderListsItsContents() {
        open(10)
        list.getChildAt(1).performClick()
        val intent = shadowOf(a).nextStartedActivityForResult.intent
        // The folder activity is built from the started intent. It lists the folder's single item
        // and uses the folder's name as its title.
        val folder = Robolectric.buildActivity(MultilevelFolderDetailsActivity::class.java, intent).setup().get()
        waitUntil("folder contents") { folder.view<RecyclerView>(R.id.recyclerView).count() == 1 }
        assertEquals("Chapter notes", folder.title)
    }

    @Test
    fun helpVideoShowsForABatchAndOpens() {
        open(5, batch = "B1")
        assertEquals("How to add study material", text(R.id.tvHelpVideoButton))
        a.view<View>(R.id.llHelpVideoContainer).performClick()
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(YTPlayerActivity::class.java.name, intent.component!!.className)
        // The help button starts the YouTube player activity with the help video's key in
        // PARAM_KEY.
        assertEquals("aB3dE5fG7hI", intent.getStringExtra(YTPlayerActivity.PARAM_KEY))
    }

    @Test
    fun failedLoadShowsTheServerMessage() {
        // Uses B1's data with its code changed to B9, which the stub has no batch for. The
        // resources request fails and the server's message is toasted.
        launch(2, batch = batch("B1").apply { batchCode = "B9" })
        waitUntil("error") { toast() == "No batch B9" }
    }
}
