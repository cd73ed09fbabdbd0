/*
 * Shows a horizontal strip of filter tags above a two-column grid of posters, with both lists fed
 * by an activity-scoped PostersViewModelV2 through its filterTags and posters observables.
 * onViewReady injects and fetches the view model, subscribes to both streams and wires the grid
 * and swipe refresh, and onViewCreated then asks for the tags. When tags arrive, the tag named by
 * the launch argument is selected and its first page of posters is requested with clearing.
 * Tapping a tag, pulling to refresh and scrolling to the grid's end each request posters for the
 * selected tag. The swipe refresh spinner is the loading indicator, while setLoadingState swaps a
 * full-screen loader against the lists.
 */
package app.grow.posters.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.april2019.slep.R
import co.classplus.app.data.model.grow.common.MarketingFilterTag
import co.classplus.app.data.model.grow.common.PosterFilterTagsResponseModel
import co.classplus.app.data.model.grow.posters.PostersModel
import app.common.core.databinding.PostersBinding
import app.ui.base.ApiError
import app.ui.base.ApiResource
import app.ui.base.BaseFragment
import app.ui.base.ResourceStatus
import app.ui.common.utils.isEqualTo
import app.ui.common.utils.toVisibility
import app.common.core.ui.grow.posters.view.adapter.FilterAdapter
import app.common.core.ui.grow.posters.view.viewmodel.PostersViewModelV2
import app.common.core.ui.grow.posters.adapter.PostersAdapter

class PostersFragment : BaseFragment() {

    /**
     * Created once with the fragment rather than per view, so posters already fetched stay in it
     * across view recreation; updatePosters either replaces or appends.
     */
    var postersAdapter: PostersAdapter? = PostersAdapter()

    private lateinit var viewModel: PostersViewModelV2

    private var _binding: PostersBinding? = null

    /**
     * One instance is attached to the tag strip each time setupFilterTags builds it.
     */
    private val itemTouchListener: ItemTouchListener = ItemTouchListener()

    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because _binding is null.
     */
    private val binding get() = _binding!!

    companion object {

        private const val EXTRAS_INITIAL_CATEGORY_ID: String = "PARAM_INITIAL_CATEGORY_ID"

        /**
         * The default of -1 means no preferred category, so selectInitialTag falls back to the
         * first tag.
         */
        fun newInstance(initialCategoryId: Int = -1) = PostersFragment().apply {
            arguments = Bundle().apply {
                putInt(EXTRAS_INITIAL_CATEGORY_ID, initialCategoryId)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        this._binding = PostersBinding.inflate(layoutInflater, container, false)
        return this.binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the destroyed view hierarchy be collected while the fragment
        // instance lives on.
        this._binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // viewModel is lateinit and assigned only in initViewModel, so onViewReady must already
        // have run by this point or this access throws.
        viewModel.loadFilterTags()
    }

    override fun onViewReady(view: View) {
        this.initViewModel()
        this.observeViewModel()
        this.setupPostersList()
        this.setupSwipeRefresh()
    }

    /**
     * Ready means the spinner is not showing; onRefreshRequested uses this as its gate.
     */
    override fun isContentReady(): Boolean {
        return !this.binding.root.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing
    }

    override fun showLoading() {
        this.binding.root.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
    }

    override fun hideLoading() {
        this.binding.root.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
    }

    private fun initViewModel() {
        getFragmentComponent().inject(this)
        // Keyed on the activity, so the same instance is shared with other fragments of that
        // activity and outlives this fragment's view.
        viewModel = ViewModelProvider(requireActivity(), vmFactory)[PostersViewModelV2::class.java]
    }


    private fun setupSwipeRefresh() = with(this.binding) {
        root.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).apply {
            setOnRefreshListener {
                this@PostersFragment.onRefreshRequested()
            }
        }
    }

    private fun onRefreshRequested() {
        // A user pull turns the spinner on before the listener fires, so a normal swipe reads as
        // not ready and goes on to reload.
        if (this.isContentReady()) {
            return
        }
        if (!::viewModel.isInitialized) {
            return
        }
        this.viewModel.apply {
            // Before any tag has been selected there is nothing to reload; true asks for the list
            // to be cleared and refetched from the start.
            this.selectedTag?.let { tag ->
                loadPosters(tag.id, true)
            }
        }
    }

    private fun observeViewModel() = with(this.viewModel) {
        // Binding to the view lifecycle removes both observers in onDestroyView, so no update
        // reaches a null binding.
        filterTags.observe(this@PostersFragment.viewLifecycleOwner) { result ->
            handleFilterTagsState(result)
        }
        posters.observe(this@PostersFragment.viewLifecycleOwner) { result ->
            handlePostersState(result)
        }
    }

    private fun handleFilterTagsState(result: ApiResource<*>) {
        when (result.status) {
            ResourceStatus.LOADING -> {
                showLoading()
            }
            ResourceStatus.SUCCESS -> {
                hideLoading()
                val resultData = result.data as PosterFilterTagsResponseModel?
                val initialTagInfo = selectInitialTag(resultData)
                // A null first element, as when the response carries no tag list, skips selection
                // and loading posters.
                initialTagInfo.first?.let { firstSelectedTag ->
                    viewModel.selectTag(firstSelectedTag)
                    // Flagged on the list object before setupFilterTags hands that same list to
                    // the adapter.
                    firstSelectedTag.isSelected = true
                    viewModel.loadPosters(firstSelectedTag.id, true)

                }
                resultData?.marketingFilterTags?.let {
                    this.setupFilterTags(it)
                }
                // Brings the initial tag into view, e.g. a matching category at index 4 scrolls
                // the strip to position 4; the safe call skips this if no layout manager was set.
                this.binding.filterTagsList.layoutManager?.scrollToPosition(
                    initialTagInfo.second
                )
                // Hides the loader and shows both the grid and the tag strip.
                this.setLoadingState(isLoading = false, source = Source.FILTER_API)
            }
            ResourceStatus.ERROR -> {
                hideLoading()
                val errorData = result.error as? ApiError
                this@PostersFragment.showError(errorData?.retrofitException?.msg())
                // On a tag failure the loader stays up and both lists are hidden, since no posters
                // can be requested without a tag.
                this.setLoadingState(isLoading = true, source = Source.FILTER_API)
            }
            else -> Unit
        }
    }

    private fun handlePostersState(result: ApiResource<*>) {
        when (result.status) {
            ResourceStatus.LOADING -> {
                showLoading()
            }
            ResourceStatus.SUCCESS -> {
                this.setLoadingState(isLoading = false, source = Source.POSTERS_API)
                hideLoading()
                // A null payload stops here with the spinner already hidden and the adapter
                // untouched.
                val postersData = result.data as PostersModel? ?: return
                // The response's own toClear flag decides between replacing the grid and appending
                // a further page.
                this.postersAdapter?.updatePosters(
                    posters = postersData.data,
                    shouldClearPrevious = postersData.toClear
                )
            }
            ResourceStatus.ERROR -> {
                hideLoading()
                // The loader replaces the grid only when nothing is shown, so a failed later page
                // leaves the posters already loaded on screen.
                if (this@PostersFragment.postersAdapter?.itemCount.isEqualTo(0)) {
                    this.setLoadingState(isLoading = true, source = Source.POSTERS_API)
                }
                val errorData = result.error as? ApiError
                this@PostersFragment.showError(errorData?.retrofitException?.msg())
            }
            else -> Unit
        }
    }

    /**
     * Only FILTER_API results also toggle the tag strip; POSTERS_API results leave it as it is.
     */
    private fun setLoadingState(isLoading: Boolean, source: String) {
        this.binding.loader.root.visibility = isLoading.toVisibility()
        this.binding.postersList.visibility = isLoading.not().toVisibility()

        if (source == Source.FILTER_API) {
            this.binding.filterTagsList.visibility = isLoading.not().toVisibility()
        }
    }


    private fun setupPostersList() {
        val binding = this.binding
        val postersLayoutManager = GridLayoutManager(requireContext(), 1)
        // The span count is raised to 2 straight after construction, giving a two-column grid.
        postersLayoutManager.spanCount = 2
        binding.postersList.apply {
            layoutManager = postersLayoutManager
            adapter = this@PostersFragment.postersAdapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    recyclerView.layoutManager ?: return
                    val layoutManager = recyclerView.layoutManager as GridLayoutManager
                    val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                    // The end is reached when the last visible index plus one equals the item
                    // count, e.g. index 19 with 20 items; a null adapter makes the count null and
                    // this false.
                    val isEndReached = (lastVisibleItem + 1) == recyclerView.adapter?.itemCount
                    // The isLoading and hasMore checks keep repeated scroll events at the end from
                    // firing duplicate page requests or asking beyond the last page.
                    if (isEndReached && this@PostersFragment.viewModel.isLoading.not() && this@PostersFragment.viewModel.hasMore) {
                        this@PostersFragment.viewModel.apply {
                            // false keeps the current posters so the next page is appended.
                            this.selectedTag?.let { tag ->
                                loadPosters(tag.id, false)
                            }
                        }
                    }
                }
            })
        }
    }

    // Picks the tag matching the initial category argument together with its position; falls back to the first tag.
    private fun selectInitialTag(marketingFilterTagsResponse: PosterFilterTagsResponseModel?): Pair<MarketingFilterTag?, Int> {
        val tags = marketingFilterTagsResponse?.marketingFilterTags
        if (tags != null) {
            // Missing arguments, as when the fragment is built without newInstance, are treated as
            // -1.
            val selectedCategory = this.arguments?.getInt(EXTRAS_INITIAL_CATEGORY_ID) ?: -1
            if (selectedCategory == -1) {
                return Pair(tags[0], 0)
            }
            // If no tag has the requested id the loop finishes and the first-tag fallback below is
            // used.
            tags.forEachIndexed { index, tag ->
                if (tag.id == selectedCategory) {
                    return Pair(tag, index)
                }
            }
        }
        // Also reached when the response or its tag list is null, giving a null tag at position 0.
        return Pair(marketingFilterTagsResponse?.marketingFilterTags?.get(0), 0)
    }

    private fun setupFilterTags(tags: List<MarketingFilterTag>) {
        val filterTagsList = this.binding.filterTagsList
        filterTagsList.apply {
            this.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            adapter = FilterAdapter(
                tags as? ArrayList<MarketingFilterTag>,
                resources.getColor(R.color.colorPrimary),
                object : FilterAdapter.FilterClickListener {
                    override fun onFilterClicked(tag: MarketingFilterTag, position: Int) {
                        // A tap reloads from scratch for that tag, records it as selected, then
                        // pins it 20 pixels from the strip's start edge.
                        this@PostersFragment.viewModel.loadPosters(tag.id, true)
                        this@PostersFragment.viewModel.selectTag(tag)
                        (this@PostersFragment.binding.filterTagsList.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                            position, 20
                        )
                    }

                })
            addOnScrollListener(
                FilterTagsScrollListener(
                    this
                )
            )
            addOnItemTouchListener(this@PostersFragment.itemTouchListener)
        }
    }

    /**
     * Identifies which request a loading-state change came from, so setLoadingState knows whether
     * the tag strip is affected.
     */
    private object Source {
        const val FILTER_API: String = "SOURCE_FILTER_API"
        const val POSTERS_API: String = "SOURCE_POSTERS_API"
    }

}
