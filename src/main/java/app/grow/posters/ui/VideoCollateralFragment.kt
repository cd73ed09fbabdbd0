/*
 * Shows video templates grouped by category: a horizontal row of filter tags on top, a paged list
 * of templates below, and an optional card that opens the user's own videos. Filters are requested
 * first through the activity-scoped VideoTemplatesViewModel. When they arrive, an initial tag is
 * selected and its templates are requested; that tag comes from the fragment arguments, or is the
 * first category. Template pages come back through templatesResult and either replace or extend
 * the list, and scrolling to the end asks for more. A shimmer placeholder and the swipe-refresh
 * spinner show loading and failure states.
 */
package app.grow.posters.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.april2019.slep.R
import co.classplus.app.data.model.grow.common.MarketingFilterTag
import co.classplus.app.data.model.grow.videos.VideoCollateralFiltersResponse
import co.classplus.app.data.model.grow.videos.VideoTemplate
import co.classplus.app.data.model.grow.videos.VideoTemplates
import co.classplus.app.data.model.videostore.course.Label
import co.classplus.app.ui.tutor.grow.common.WrapContentLinearLayoutManager
import co.classplus.app.ui.tutor.grow.videos.GrowVideoPlayActivity
import co.classplus.app.ui.tutor.grow.videos.MyVideosActivity
import com.app.core.databinding.FragmentVideoCollateralBinding
import app.ui.base.ApiResource
import app.ui.base.BaseFragment
import app.ui.base.ResourceStatus
import app.ui.common.utils.isGreaterThan
import app.ui.common.utils.toVisibility
import com.app.core.ui.tutor.grow.templates.adapter.TemplatesAdapter
import app.common.core.ui.grow.posters.view.adapter.FilterAdapter
import com.app.core.ui.tutor.grow.videos.viewmodel.VideoTemplatesViewModel
import app.utils.ErrorLogger
import com.app.core.utils.LabelStyler

class VideoCollateralFragment : BaseFragment() {

    /**
     * Holds the view binding only while the view exists; it is set in onCreateView and cleared in
     * onDestroyView.
     */
    private var _binding: FragmentVideoCollateralBinding? = null
    /**
     * A single listener instance, attached to the filter row each time setupFilters runs.
     */
    private val touchListener = ItemTouchListener()
    private lateinit var viewModel: VideoTemplatesViewModel
    private val templatesAdapter = TemplatesAdapter()

    companion object {

        // Argument key for the category that should be preselected; findInitialTag reads it.
        private const val PARAM_INITIAL_CATEGORY = "PARAM_INITIAL_CATEGORY"
        // The two SOURCE values tell setLoadingState which request finished, so it can decide
        // whether the filter row is affected too.
        private const val SOURCE_FILTER_API = "SOURCE_FILTER_API"
        private const val SOURCE_TEMPLATES_API = "SOURCE_TEMPLATES_API"

        // A null category stores a null argument, which makes findInitialTag fall back to the
        // first category.
        fun newInstance(initialCategory: String? = null) = VideoCollateralFragment().apply {
            arguments = bundleOf(
                PARAM_INITIAL_CATEGORY to initialCategory,
            )
        }
    }
    /**
     * Non-null accessor for _binding; it throws if used before onCreateView or after
     * onDestroyView.
     */
    private val binding: FragmentVideoCollateralBinding
        get() {
            return _binding!!
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentVideoCollateralBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the view hierarchy when the view is torn down, even though
        // the fragment object may live on.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // viewModel is lateinit, so setupViewModel must already have assigned it by this point, or
        // this access throws.
        viewModel.loadFilters()
    }

    override fun onViewReady(view: View) {
        // The view model is set up first because the scroll listener in setupTemplates and the
        // observers both read it.
        setupViewModel()
        setupTemplates()
        observeViewModel()
        setupRefresh()
    }

    private fun setupTemplates() {
        templatesAdapter.setTemplateClickListener(object : TemplatesAdapter.TemplateClickListener {
            override fun onTemplateClick(videoTemplate: VideoTemplate) {
                // The currently selected tag's category travels with the opened video as its
                // filter label; it is null when no tag is selected.
                val filterLabel = viewModel.getSelectedTag()?.getCategory()
                startActivity(
                    GrowVideoPlayActivity.createIntent(
                        requireContext(),
                        videoTemplate,
                        "SOURCE_SCREEN_TEMPLATE",
                        filterLabel
                    )
                )
            }
        })
        binding.rvTemplates.apply {
            layoutManager = WrapContentLinearLayoutManager(requireContext())
            adapter = templatesAdapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val layoutManager = recyclerView.layoutManager
                    if (layoutManager != null) {
                        // With 20 items and index 19 as the last visible position, 19 + 1 == 20
                        // starts the next load, as long as no load is running and more pages
                        // remain.
                        val lastVisibleItemPosition = (layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                        val adapter = recyclerView.adapter
                        if (adapter != null) {
                            // Load the next page once the last item becomes visible
                            if (lastVisibleItemPosition + 1 == adapter.itemCount &&
                                !viewModel.isLoading &&
                                viewModel.canLoadMore) {
                                viewModel.getSelectedTag()?.let {
                                    // Passes false here, whereas filter clicks, refresh and the
                                    // initial load pass true.
                                    viewModel.filterByCategory(it.getCategory(), false)
                                }
                            }
                        }
                    }
                }
            })
        }
    }

    private fun setupRefresh() {
        binding.swipeRefreshLayout.setOnRefreshListener { onRefreshRequested() }
    }

    private fun setupViewModel() {
        // Injection must come first because it supplies vmFactory, which the provider below needs.
        getFragmentComponent().inject(this)
        // Scoping to the activity shares one VideoTemplatesViewModel with other fragments of the
        // same activity, and keeps its state across view recreation.
        viewModel = ViewModelProvider(requireActivity(), vmFactory)
            .get(VideoTemplatesViewModel::class.java)
    }

    private fun observeViewModel() {
        // Using viewLifecycleOwner stops updates after onDestroyView, so the handlers never reach
        // the cleared binding.
        viewModel.filterResult.observe(viewLifecycleOwner, { result -> onFilterResult(result) })
        viewModel.templatesResult.observe(viewLifecycleOwner) { result ->
            onTemplatesResult(
                result
            )
        }
    }

    private fun setupFilters(list: List<MarketingFilterTag>) {
        binding.rvTagFilters.apply {
            val adapter = FilterAdapter(
                list as? ArrayList<MarketingFilterTag>,
                resources.getColor(R.color.colorPrimary),
                object : FilterAdapter.FilterClickListener {
                    override fun onFilterClicked(tag: MarketingFilterTag, position: Int) {
                        // Requests the tapped category, records it as selected, and then scrolls
                        // so the tapped chip sits 20 pixels from the row's start.
                        viewModel.filterByCategory(tag.getCategory(), true)
                        viewModel.selectTag(tag)
                        (binding.rvTagFilters.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 20)
                    }
                })
            this.adapter = adapter
            this.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            this.addOnScrollListener(FilterTagsScrollListener(this))
            this.addOnItemTouchListener(touchListener)
        }
    }

    override fun isContentReady(): Boolean {
        // The content counts as ready only while the refresh spinner is not showing.
        return !binding.swipeRefreshLayout.isRefreshing
    }

    override fun showLoading() {
        binding.swipeRefreshLayout.isRefreshing = true
    }

    override fun hideLoading() {
        binding.swipeRefreshLayout.isRefreshing = false
    }

    private fun onRefreshRequested() {
        // A pull gesture turns on the spinner, so this branch reloads the selected category from
        // scratch. When no tag is selected, nothing is requested.
        if (!isContentReady()) {
            // The refresh gesture may fire before the view model has been created
            if (::viewModel.isInitialized) {
                viewModel.selectedTag?.category?.let {
                    viewModel.filterByCategory(it, true)
                }
            }
        }
    }

    private fun onFilterResult(result: ApiResource<*>) {
        when (result.status) {
            ResourceStatus.LOADING -> showLoading()
            ResourceStatus.SUCCESS -> {
                hideLoading()
                // The emblem and the video count both come from the same response and drive the My
                // Videos card.
                val emblem = (result.data as VideoCollateralFiltersResponse?)?.videoFilters?.emblem
                val userVideoCount = (result.data as VideoCollateralFiltersResponse?)?.videoFilters?.userVideoCount
                bindEmblem(emblem, userVideoCount)
                val initialTagInfo = findInitialTag(result.data as VideoCollateralFiltersResponse?)
                val initialTag = initialTagInfo.first

                // The tag is stored in the view model and marked selected before the filter
                // adapter is built. Its first page is then requested with the reset flag set.
                initialTag?.let {
                    viewModel.selectTag(it)
                }

                initialTag?.apply {
                    setSelected(true)
                    viewModel.filterByCategory(category, true)
                }

                (result.data as VideoCollateralFiltersResponse?)?.videoFilters?.templateCategories?.let {
                    setupFilters(it)
                }

                // Scrolls the filter row so the preselected tag is in view; the index is 0
                // whenever the first category was used.
                binding.rvTagFilters.layoutManager?.scrollToPosition(initialTagInfo.second)
                setLoadingState(false, SOURCE_FILTER_API)
            }
            ResourceStatus.ERROR -> {
                hideLoading()
                showError(null)
                // On failure the shimmer stays visible and both the template list and the filter
                // row are hidden.
                setLoadingState(true, SOURCE_FILTER_API)
            }
            else -> {}
        }
    }

    private fun findInitialTag(response: VideoCollateralFiltersResponse?): Pair<MarketingFilterTag?, Int> {
        val categories = response?.videoFilters?.templateCategories
        // Because forEachIndexed is inline, return@let leaves the whole let block with the first
        // match. For categories [A, B, C] and argument "B", the result is (B, 1). Without an
        // argument, or when nothing matches, the result is the first category with index 0. When
        // there are no categories at all, it is (null, 0).
        return arguments?.getString(PARAM_INITIAL_CATEGORY)
            .let { initialCategory ->
                if (initialCategory == null) {
                    return@let categories?.get(0) to 0
                } else {
                    categories?.forEachIndexed { index, item ->
                        if (item.getCategory() == initialCategory) {
                            return@let item to index
                        }
                    }
                }
                return@let categories?.get(0) to 0
            }
    }

    private fun onTemplatesResult(result: ApiResource<*>) {
        when (result.status) {
            ResourceStatus.LOADING -> showLoading()
            ResourceStatus.SUCCESS -> {
                val templateCount = (result.data as VideoTemplates?)?.videoTemplates?.size ?: 0
                val toClear: Boolean = (result.data as VideoTemplates?)?.getToClear() ?: false
                // A non-empty page is handed to the adapter along with the response's clear flag.
                // An empty page only empties the list if that flag asks for it, so an empty later
                // page keeps the existing items.
                if (templateCount.isGreaterThan(0)) {
                    setLoadingState(false, SOURCE_TEMPLATES_API)
                    templatesAdapter.setItems((result.data as VideoTemplates?)?.videoTemplates as ArrayList<VideoTemplate>, toClear)
                } else {
                    setLoadingState(false, SOURCE_TEMPLATES_API)
                    if (toClear) templatesAdapter.setItems(ArrayList(), true)
                }
                hideLoading()
            }
            ResourceStatus.ERROR -> {
                val itemCount = templatesAdapter.getItemCount()
                // The shimmer comes back only if nothing is listed, so a failed later page leaves
                // the loaded templates visible.
                if (!itemCount.isGreaterThan(0)) {
                    setLoadingState(true, SOURCE_TEMPLATES_API)
                }
                hideLoading()
                showError(null)
            }
            else -> {}
        }
    }

    private fun bindEmblem(emblem: Label?, userVideoCount: Int?) {
        // The My Videos card is shown only when the user has more than zero videos.
        binding.clMyVideosAction.root.visibility = userVideoCount.isGreaterThan(0).toVisibility()
        binding.clMyVideosAction.root.let { view: View ->
            emblem?.apply {
                // The headings are set outside the try, so a styling failure below is logged and
                // leaves the text in place.
                view.findViewById<TextView>(R.id.tvMainHeading).text = header
                view.findViewById<TextView>(R.id.tvSubHeading).text = subHeader
                try {
                    LabelStyler.styleText(view.findViewById<TextView>(R.id.tvMainHeading), color, "white")
                    LabelStyler.styleText(view.findViewById<TextView>(R.id.tvSubHeading), color, "white")
                    LabelStyler.styleBackground(view.findViewById<ConstraintLayout>(R.id.clMyVideos), bgColor, "#7E57C2")
                    LabelStyler.styleIcon(view.findViewById<ImageView>(R.id.ivMyVideoLogo), iconUrl, R.drawable.ic_my_video_logo)
                } catch (e: Exception) {
                    ErrorLogger.log(e)
                }
            }
            // The click handler is attached even when the emblem is null.
            view.setOnClickListener { onMyVideosClicked(it) }
        }
    }

    private fun onMyVideosClicked(view: View?) {
        startActivity(Intent(requireContext(), MyVideosActivity::class.java))
    }

    private fun setLoadingState(shouldShowLoading: Boolean, source: String) {
        // The shimmer and the template list are always shown opposite to each other.
        binding.incShimmerView.root.visibility = shouldShowLoading.toVisibility()
        binding.rvTemplates.visibility = (!shouldShowLoading).toVisibility()

        // Only the filters request toggles the tag row, so template results never hide or show the
        // filters.
        if (source == SOURCE_FILTER_API) {
            binding.rvTagFilters.visibility = (!shouldShowLoading).toVisibility()
        }
    }
}
