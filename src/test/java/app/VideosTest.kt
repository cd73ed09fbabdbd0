/*
 * Covers the video templates tab (tab 1): category chips, the paged template list, the My Videos
 * card and its colours, refresh, playback and failure states. The selected tag and loading state
 * are read from the activity-scoped VideoTemplatesViewModel. open waits for the first page of ten
 * templates.
 */
package app

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.ResourceStatus
import backend.StubServer
import co.april2019.slep.R
import co.classplus.app.ui.tutor.grow.videos.GrowVideoPlayActivity
import co.classplus.app.ui.tutor.grow.videos.MyVideosActivity
import com.app.core.ui.tutor.grow.videos.viewmodel.VideoTemplatesViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class VideosTest : ScreenTest() {
    private val items get() = a.view<RecyclerView>(R.id.rvTemplates)
    private val tags get() = a.view<RecyclerView>(R.id.rvTagFilters)
    private val vm get() = ViewModelProvider(a)[VideoTemplatesViewModel::class.java]
    private fun visibility(id: Int) = a.view<View>(id).visibility

    private fun open(user: String = "tutor") {
        launch(1, user)
        waitUntil("first page") { items.count() == 10 }
    }

    @Test
    fun opensFirstCategoryWithMyVideosCard() {
        open()
        assertEquals("admissions", vm.selectedTag!!.category)
        assertEquals(View.VISIBLE, visibility(R.id.clMyVideosAction))
        assertEquals("My Videos", a.view<TextView>(R.id.tvMainHeading).text)
        assertEquals("Videos you made", a.view<TextView>(R.id.tvSubHeading).text)
        assertEquals(View.GONE, visibility(R.id.incShimmerView))
    }

    @Test
    fun myVideosCardHiddenWithoutVideos() {
        // The student account has no videos of its own in the stub, so the card stays hidden.
        open("student")
        assertEquals(View.GONE, visibility(R.id.clMyVideosAction))
    }

    @Test
    fun emblemColoursStyleTheCardWithFallbackForBadValues() {
        // A valid text colour is applied as given, while the unparsable background value falls
        // back to the default colour asserted below.
        StubServer.data.getAsJsonObject("emblem").addProperty("color", "#FF0000")
        StubServer.data.getAsJsonObject("emblem").addProperty("bgColor", "nonsense")
        open()
        assertEquals(Color.RED, a.view<TextView>(R.id.tvMainHeading).currentTextColor)
        assertEquals(Color.parseColor("#7E57C2"), (a.view<View>(R.id.clMyVideos).background as ColorDrawable).color)
    }

    @Test
    fun categoryClickLoadsThatCategory() {
        open()
        tags.getChildAt(1).performClick()
        // The second chip is the results category, which holds two templates.
        waitUntil("results") { items.count() == 2 }
        assertEquals("results", vm.selectedTag!!.category)
    }

    @Test
    fun scrollingToTheEndAppendsTheNextPage() {
        open()
        // One large scroll reaches the end, and the second page adds a single template.
        items.scrollBy(0, 100000)
        waitUntil("second page") { items.count() == 11 }
    }

    @Test
    fun afterTheBackStackEachPageIsAddedOnce() {
        open()
        returnFromBackStack()
        // Waits for the filters to reload after the view is re-created, and for the page load that
        // follows to end, before paging.
        waitUntil("reload") { vm.filterResult.value?.status == ResourceStatus.SUCCESS && !vm.isLoading }
        // Scrolls on every poll until the second page arrives. Exactly 11 shows the page was
        // appended once, not twice.
        waitUntil("second page") { items.scrollBy(0, 100000); items.count() == 11 }
    }

    @Test
    fun emptyCategoryClearsTheTemplatesWithoutShimmer() {
        // Removing the last stub template leaves the third chip's category with no templates.
        // Selecting that chip must empty the list without bringing back the shimmer.
        StubServer.data.getAsJsonArray("templates").run { remove(size() - 1) }
        open()
        tags.getChildAt(2).performClick()
        waitUntil("empty") { items.count() == 0 }
        assertEquals(View.GONE, visibility(R.id.incShimmerView))
    }

    @Test
    fun pullToRefreshReloadsTheCategory() {
        open()
        pullToRefresh(R.id.swipeRefreshLayout)
        assertEquals(10, items.count())
    }

    @Test
    fun templateClickOpensThePlayerWhichPlaysIt() {
        open()
        items.getChildAt(0).performClick()
        val intent = shadowOf(a).nextStartedActivity
        val player = Robolectric.buildActivity(GrowVideoPlayActivity::class.java, intent).setup().get()
        // The player shows the template's category as its label and plays the template's video
        // file.
        assertEquals("admissions", player.view<TextView>(R.id.tvLabel).text)
        assertEquals("https://media.example/t1.mp4", shadowOf(player.view<VideoView>(R.id.videoView)).videoURIString)
    }

    @Test
    fun myVideosCardOpensTheUsersVideos() {
        open()
        a.view<View>(R.id.clMyVideosAction).performClick()
        val mine = Robolectric.buildActivity(MyVideosActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        // The My Videos screen loads the signed-in tutor's two stub videos.
        waitUntil("my videos") { mine.view<RecyclerView>(R.id.rvMyVideos).count() == 2 }
    }

    @Test
    fun failedFiltersShowTheShimmerAndHideLists() {
        // Without categories the filters request fails, so the shimmer stays up and both lists are
        // hidden.
        StubServer.data.remove("videoCategories")
        launch(1)
        waitUntil("error") { toast() == "Something went wrong" }
        assertEquals(View.VISIBLE, visibility(R.id.incShimmerView))
        assertEquals(View.GONE, visibility(R.id.rvTemplates))
        assertEquals(View.GONE, visibility(R.id.rvTagFilters))
    }

    @Test
    fun failedPageKeepsTemplatesShown() {
        open()
        // Removing the second category after its chip is drawn makes that category's page fail,
        // while the ten templates already shown stay visible.
        StubServer.data.getAsJsonArray("videoCategories").remove(1)
        tags.getChildAt(1).performClick()
        waitUntil("error") { toast() == "Something went wrong" }
        assertEquals(10, items.count())
        assertEquals(View.VISIBLE, visibility(R.id.rvTemplates))
    }
}
