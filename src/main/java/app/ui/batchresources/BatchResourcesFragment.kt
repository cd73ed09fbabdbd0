/*
 * Shows a list of folders and videos, either for one batch or for free study material, and lets
 * the user browse, search, sort, filter by tags, add, rename, hide or delete them. The fragment
 * reads its arguments into the view model, wires the views, and then observes the view model's
 * results, each of which shows a loader, renders data or reports an error. Lists are loaded
 * through refreshData, and after any change the list is rebuilt through reloadResources. Screens
 * it opens for adding, editing or tag picking report back through onActivityResult. Access checks
 * go through the hosting activity's HostCallbacks and the view model's owner and co-owner data.
 */
package app.ui.batchresources

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import co.classplus.app.data.model.base.BatchBaseModel
import co.classplus.app.data.model.base.NameId
import co.classplus.app.data.model.batch.list.BatchCoownerSettings
import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import co.classplus.app.data.model.freeresources.FolderModel
import co.classplus.app.data.model.login_signup_otp.OrganizationDetails
import co.classplus.app.data.model.resources.FreeResourceV2ApiModel
import co.classplus.app.data.model.resources.ResourceItem
import co.classplus.app.data.model.resources.ResourceRenameModel
import co.classplus.app.ui.common.appSharability.data.AppSharingData
import co.classplus.app.ui.common.appSharability.data.CleverTapEventData
import co.classplus.app.ui.common.freeresources.multilevelFolderDetails.MultilevelFolderDetailsActivity
import co.classplus.app.ui.common.freeresources.selecttags.SelectTagsActivity
import co.classplus.app.ui.common.freeresources.studymaterial.newfolder.NewFolderActivity
import co.classplus.app.ui.tutor.batchdetails.resources.addresource.AddResourceActivity
import co.classplus.app.ui.tutor.batchdetails.resources.playvideo.PlayVideoActivity
import co.classplus.app.ui.tutor.batchdetails.resources.ytcustom.YTPlayerActivity
import co.april2019.slep.R
import app.tracking.events.AddResourceAnalytics
import app.tracking.events.BatchAnalytics
import app.tracking.events.ResourceAnalytics
import app.tracking.ScreenTracker
import app.databinding.BottomSheetAddBinding
import app.databinding.FragmentBatchResourcesBinding
import app.ui.base.ApiError
import app.ui.base.ApiResource
import app.ui.base.BaseFragment
import app.ui.base.ResourceStatus
import app.ui.common.sharing.Permission
import app.ui.common.sharing.ResourcesListener
import app.ui.common.sharing.dialog.ShareDialogHelper
import app.ui.common.utils.dialogs.ConfirmDeleteDialog
import app.ui.common.utils.dialogs.RenameDialog
import app.ui.common.utils.dialogs.VisibilityDialog
import app.ui.common.utils.callbacks.RenameCallback
import app.ui.common.utils.callbacks.VisibilityCallback
import app.ui.common.utils.hide
import app.ui.common.utils.show
import app.ui.common.utils.isTrueValue
import app.ui.common.utils.isNotNullOrEmpty
import app.ui.common.utils.isYoutubeType
import app.utils.AppConstants
import app.utils.Navigator
import app.utils.ResourceTypes
import app.utils.ErrorLogger
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.util.ArrayList
import java.util.HashMap

class BatchResourcesFragment : BaseFragment(), ResourcesAdapter.Listener, ResourcesListener {

    /**
     * Builds the fragment with its arguments. The keys written here must match the keys
     * onViewReady reads back. A missing boolean or int is read as false or 0 there.
     */
    companion object Factory {
        fun newInstance(
            batch: BatchBaseModel?, coownerSettings: BatchCoownerSettings?,
            isFreeResource: Boolean, id: Int
        ): BatchResourcesFragment {
            return BatchResourcesFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("PARAM_BATCH_DETAILS", batch)
                    putParcelable("PARAM_CO_OWNER_SETTINGS", coownerSettings)
                    putBoolean("PARAM_FREE_RESOURCE", isFreeResource)
                    putInt("PARAM_ID", id)
                }
            }
        }
    }

    /**
     * Must be implemented by the hosting activity. If it is not, host stays null, so every
     * owner-gated action does nothing and onScreenReady is never sent.
     */
    interface HostCallbacks {
        fun onScreenReady()
        fun hasOwnerAccess(): Boolean
    }

    /**
     * The factory lambda reads vmFactory only on first access. The first access comes in
     * onViewReady, after onCreateView has run the injection.
     */
    private val viewModel by viewModels<BatchResourcesViewModel> { vmFactory }

    /**
     * Lazy, so it is built on its first use in setupRecyclerView, which comes after onViewReady
     * has stored the batch details. The "no batch" flag and canManageResources are read once here.
     * A later setCoownerSettings call does not reach the adapter.
     */
    private val resourcesAdapter by lazy { ResourcesAdapter(
        ArrayList(), ArrayList(),
        this, viewModel.getBatchDetails() == null, canManageResources()) }

    /**
     * Built on the first showAddDialog or add-button click. The open analytics event in
     * createAddDialog is therefore logged only when the dialog is first created, not on every
     * show.
     */
    private val addDialog by lazy { createAddDialog() }

    private lateinit var binding: FragmentBatchResourcesBinding

    /**
     * Set only in onAttach when the activity implements HostCallbacks, so every use goes through a
     * safe call.
     */
    private var host: HostCallbacks? = null

    /**
     * Anchored to the sort label, but opened from the sort icon's click handler.
     */
    private var sortMenu: PopupMenu? = null

    /**
     * Keeps the activity as host only when it implements HostCallbacks. Any other activity leaves
     * host null.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is HostCallbacks) {
            host = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentBatchResourcesBinding.inflate(inflater, container, false)
        // Injection runs before any view model access, because the viewModels factory needs
        // vmFactory.
        getFragmentComponent().inject(this)
        return binding.root
    }

    /**
     * Copies the arguments into the view model first, because nearly every later step, and the
     * lazy adapter, depends on them. Then it configures the views, starts listeners and observers,
     * and finally tells the host the screen is ready.
     */
    override fun onViewReady(view: View) {
        // fetch arguments
        viewModel.setBatchDetails(arguments?.getParcelable<BatchBaseModel>("PARAM_BATCH_DETAILS"))
        viewModel.setCoownerSettings(arguments?.getParcelable<BatchCoownerSettings>("PARAM_CO_OWNER_SETTINGS"))
        // When the arguments bundle is null, the elvis falls back to false here and to 0 for the
        // id below.
        viewModel.setFreeResource(arguments?.getBoolean("PARAM_FREE_RESOURCE", false) ?: false)
        viewModel.setId(arguments?.getInt("PARAM_ID", 0) ?: 0)

        // init views
        binding.layoutSection.tvSort.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorSecondaryText))
        setupSortMenu()
        setupSearch()
        // Shows the header and the empty-state sub-message when this is an active batch. For free
        // resources, it also requires edit rights. For example, free resources with isBatch true
        // but canEdit false take the else branch.
        if (if (viewModel.isFreeResource()) viewModel.isBatch() && viewModel.canEdit() else viewModel.isBatch()) {
            binding.layoutHeader.llItemAnnouncementsHeader.show()
            binding.tvEmptySubMsg.show()
        } else {
            // In the else branch with pagination enabled, the empty state replaces the banner and
            // search. It gets a message about access through a child's account.
            if (viewModel.isPaginationEnabled()) {
                binding.llNoResources.show()
                binding.layoutSection.banner.hide()
                binding.llCommonSearchView.layoutSearchContainer.hide()
                binding.tvEmptyMsg.setText(R.string.this_will_only_accessible_by_your_childs_account)
            }
            binding.tvEmptySubMsg.hide()
            binding.layoutHeader.llItemAnnouncementsHeader.hide()
        }
        if (!viewModel.isFreeResource()) {
            binding.layoutHeader.tvVisibility.setText(R.string.file_will_be_visible_all_students_in_batch)
        }

        // Fires on every scroll change of the outer scroll view. onListScrolled decides whether
        // the bottom was reached.
        binding.scrollView.viewTreeObserver.addOnScrollChangedListener { onListScrolled() }
        binding.swipeRefresh.setOnRefreshListener { onRefreshRequested() }

        // init sort
        viewModel.setSortOption(AppConstants.SortOption.CREATED_AT.value)
        binding.layoutSection.tvTotal.setText(R.string.total)

        if (viewModel.isFreeResource()) {
            binding.layoutSection.llFilter.hide()
        }

        setupHelpVideos()

        setupRecyclerView()
        setupClickListeners()

        // Runs last, so the host acts only after the observers are attached and the list is set
        // up.
        host?.onScreenReady()
    }

    /**
     * Dispatches on the request codes this fragment uses: 4400 from adding a video, 1234 from the
     * tag selector and 123 from the folder editor. Other codes, such as 456 from the folder
     * details screen, take no action here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == 4400) {
            if (resultCode == Activity.RESULT_OK) {
                if (!viewModel.isFreeResource()) {
                    // The video-added event is logged only for batch resources, not for free
                    // material.
                    logVideoAdded()
                }
                reloadResources()
                // The add screen may return share data. If it does, the share dialog opens with a
                // video-added analytics event attached.
                val shareData =
                    intent?.getParcelableExtra<AppSharingData?>("SHAREABILITY_DIALOG_DATA")
                if (shareData != null) {
                    shareData.setAnalytics(
                        CleverTapEventData(
                            "BATCH_VIDEO_ADDED", null
                        )
                    )
                    showShareDialog(shareData)
                }
            }
        } else if (requestCode == 1234 && resultCode == Activity.RESULT_OK && intent != null) {
            // A null list leaves the stored tags untouched and triggers no reload. The flag and
            // the icon below are still recomputed.
            val selected = intent.getParcelableArrayListExtra<NameId>("PARAM_ITEMS")
            if (selected != null) {
                viewModel.setSelectedTags(selected)
                setSelectedTags(selected)
                reloadResources()
            }
            // Recomputes the flag from the view model's tag list. It is reset to false, then set
            // to true at the first selected tag. For example, tags [A unselected, B selected] give
            // true and stop at B.
            viewModel.setTagsSelected(false)
            for (t in viewModel.getTags()) {
                if (t.isSelected) {
                    viewModel.setTagsSelected(true)
                    break
                }
            }
            // The filter icon shows a dot only while hasSelectedTags is true.
            if (viewModel.hasSelectedTags()) {
                binding.layoutSection.filterIcon
                    .setBackgroundResource(R.drawable.ic_filter_green_dot_color_stroke)
            } else {
                binding.layoutSection.filterIcon
                    .setBackgroundResource(R.drawable.ic_filter_outline)
            }
        } else if (requestCode == 123) {
            // The folder editor returned, so the list is rebuilt whatever the result code.
            reloadResources()
        }
    }

    /**
     * Only owners can open a folder. The new screen gets the folder, batch, co-owner and
     * free-resource context, and the slide animation is applied right after the launch.
     */
    override fun onFolderOpened(folder: FolderModel) {
        if (host?.hasOwnerAccess().isTrueValue()) {
            val intent = Intent(activity, MultilevelFolderDetailsActivity::class.java)
                .putExtra("PARAM_FOLDER_NAME", folder.name)
                .putExtra("PARAM_ID", folder.id)
                .putExtra("param_batch_details", viewModel.getBatchDetails())
                .putExtra("param_coowner_settings", viewModel.getCoownerSettings())
                .putExtra("PARAM_FREE_RESOURCE", viewModel.isFreeResource())
                .putParcelableArrayListExtra("PARAM_FOLDER_TAGS", folder.tags)
            startActivityForResult(intent, 456)
            requireActivity().overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_to_left)
        }
    }

    /**
     * Free-resource folders open editor mode 5 with no owner check. Batch folders need owner
     * access and open mode 6, which also carries the batch code.
     */
    override fun onFolderEditRequested(folder: FolderModel) {
            if (viewModel.isFreeResource()) {
                openFolderEditor(5, folder)
            } else if (host?.hasOwnerAccess().isTrueValue()) {
                openFolderEditor(6, folder)
            }
    }

    /**
     * The comparison with true makes a null host count as no access.
     */
    override fun onFolderDeleteRequested(folder: FolderModel) {
        if (host?.hasOwnerAccess() == true) {
            showDeleteFolderDialog(folder)
        }
    }

    override fun onItemRename(item: ResourceItem, position: Int) {
        showRenameDialog(item, position)
    }

    /**
     * Guests are sent to login first. Owners without edit rights get a toast. Users who are
     * neither guest nor owner get no response.
     */
    override fun onItemDeleteRequested(item: ResourceItem) {
        when {
            viewModel.isGuest() -> openGuestLogin()
            host?.hasOwnerAccess().isTrueValue() -> when {
                canEditResources() -> showDeleteVideoDialog(item)
                else -> showToast(R.string.faculty_access_error)
            }
        }
    }

    /**
     * Needs owner access and edit rights. Owners without edit rights get a toast.
     */
    override fun onItemVisibilityRequested(item: ResourceItem) {
        if (host?.hasOwnerAccess().isTrueValue()) {
            when {
                canEditResources() -> showVisibilityDialog(item)
                else -> showToast(R.string.faculty_access_error)
            }
        }
    }

    /**
     * YouTube-type items open the YouTube player, passing whether the type is the HTML variant and
     * whether speed control is on. All other types go to openVideo. Guests are sent to login
     * instead.
     */
    override fun onVideoClicked(item: ResourceItem) {
        when {
            viewModel.isGuest() -> openGuestLogin()
            item.type.isYoutubeType() -> {
                // The batch id and the "Batch" source are sent only when batch details exist. For
                // free material both stay null.
                val batchId = if (viewModel.getBatchDetails() == null)
                    null
                else viewModel.getBatchDetails()?.batchId?.toString()
                val source = if (viewModel.getBatchDetails() == null)
                    null
                else "Batch"
                startActivity(
                    YTPlayerActivity.launchIntent(
                        requireContext(),
                        item.type?.contentEquals(ResourceTypes.VideoType.YOUTUBE_HTML.type) ?: false,
                        item.speedControl == AppConstants.YesNo.YES.value,
                        item.key, batchId, source, item.id,
                        buildShareData(item)
                    )
                )
            }
            else -> openVideo(item)
        }
    }

    /**
     * Fills the template of the object returned by getShareData with this video's title and key,
     * and rebuilds the share link. It then attaches a share analytics event whose source depends
     * on free versus batch mode. Without share data or a template, no dialog opens.
     */
    override fun onShareVideo(item: ResourceItem) {
        viewModel.getShareData()?.let {
            if (it.template != null) {
                it.template!!.title = item.title
                it.template!!.key = item.key
                it.setShareLink(
                    viewModel.buildShareLink(it.link, item.title, item.key)
                )
                val map: MutableMap<String, Any> = HashMap()
                map["Video ID"] = item.id
                if (viewModel.isFreeResource()) {
                    map["source"] = "Free Study Material"
                } else {
                    map["source"] = "Batch Video"
                }
                it.setAnalytics(
                    CleverTapEventData("SHARE_VIDEO_ACTION", map)
                )
                showShareDialog(it)
            }
        }
        // These two calls run even when no dialog was shown. The id must be stored first because
        // logShareEvent reads it back.
        viewModel.setSharedVideoId(item.id)
        logShareEvent("Share video icon click")
    }

    /**
     * A toast is shown only when the permission was refused.
     */
    override fun onPermissionDenied(requestCode: Int, granted: Boolean) {
        if (!granted) {
            showToast(R.string.storage_permission_for_announcements)
        }
    }

    /**
     * Any value from pageUpdated, including null, triggers a full reload.
     */
    private fun onPageUpdated(pageUpdated: Boolean?) {
        reloadResources()
    }

    /**
     * Free material always uses the literal "freeResources". Batches use their code, which may be
     * null.
     */
    private fun getBatchCode(): String? {
        return if (viewModel.isFreeResource()) "freeResources"
        else viewModel.getBatchDetails()?.batchCode
    }

    /**
     * Free material is always editable. Otherwise the user must own the batch, or hold co-owner
     * settings whose resource-management permission equals YES. With no batch details the owner id
     * falls back to -1.
     */
    override fun canEditResources(): Boolean {
        return if (viewModel.isFreeResource()) {
            true
        } else viewModel.isOwner(viewModel.getBatchDetails()?.ownerId ?: -1) ||
                (viewModel.getCoownerSettings() != null && viewModel.getCoownerSettings()!!.resourceManagementPermission == AppConstants.YesNo.YES.value)
    }

    /**
     * Picks one loader in order: free resources when there is no batch, batch resources for an
     * active batch, then folders when pagination is off. Otherwise it only clears the loader and
     * the swipe spinner. setRefreshing(true) runs after every branch.
     */
    override fun refreshData() {
        ScreenTracker.log("SCREEN_REPORTS")
        when {
            viewModel.getBatchDetails() == null -> viewModel.loadFreeResources()
            viewModel.isBatch() -> viewModel.loadBatchResources()
            !viewModel.isPaginationEnabled() -> viewModel.loadFolders()
            else -> {
                hideLoader()
                binding.swipeRefresh.isRefreshing = false
            }
        }
        // Called even in the branch that has just set the swipe spinner to false.
        setRefreshing(true)
    }

    override fun isBatchActive(): Boolean {
        return viewModel.isBatch()
    }

    override fun requestPermissions(vararg permissions: String): Array<Permission> {
        return viewModel.requestPermissions(*permissions)
    }

    override fun getSearchQuery(): String {
        return viewModel.getSearchQuery()
    }

    override fun hasShareData(): Boolean {
        return (viewModel.getShareData() != null)
    }

    override fun logResourceDelete() {
        AppConstants.logEvent("Resource Delete")
    }

    /**
     * Reports canEdit from the view model.
     */
    override fun isPaginationEnabled(): Boolean {
        return viewModel.canEdit()
    }

    override fun formatDuration(duration: String): String {
        return viewModel.formatDuration(duration)
    }

    override fun getOrganizationDetails(): OrganizationDetails? {
        return viewModel.getOrganizationDetails()
    }

    /**
     * Like canEditResources, but without the automatic pass for free material. It adds a third
     * route for an active, editable batch in free mode. Evaluated only once, when the adapter is
     * built.
     */
    private fun canManageResources(): Boolean {
        return viewModel.isOwner(viewModel.getBatchDetails()?.ownerId ?: -1) ||
                (viewModel.getCoownerSettings() != null &&
                        viewModel.getCoownerSettings()!!.resourceManagementPermission == AppConstants.YesNo.YES.value) ||
                        (viewModel.isBatch() && viewModel.canEdit() && viewModel.isFreeResource())
    }

    /**
     * Updates only the view model. The adapter's manage flag and any dialog already open keep
     * their earlier values.
     */
    fun setCoownerSettings(settings: BatchCoownerSettings?) {
        viewModel.setCoownerSettings(settings)
    }

    /**
     * Shows the add dialog with no owner check, unlike onAddClicked.
     */
    fun showAddDialog() = addDialog.show()

    private fun setupClickListeners() {
        binding.layoutSection.sortIcon.setOnClickListener(::onSortClicked)
        binding.layoutSection.llFilter.setOnClickListener(::onFilterClicked)
        binding.layoutHeader.fab.setOnClickListener(::onAddClicked)
        binding.llCommonSearchView.searchIcon.setOnClickListener(::onSearchIconClicked)

        // Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed and
        // are added again for each new view.
        viewModel.pageUpdated.observe(viewLifecycleOwner, ::onPageUpdated)
        viewModel.resources.observe(viewLifecycleOwner, ::onResourcesLoaded)
        viewModel.renameResult.observe(viewLifecycleOwner, ::onRenameResult)
        viewModel.folderResult.observe(viewLifecycleOwner, ::onFoldersResult)
        viewModel.deleteResult.observe(viewLifecycleOwner, ::onDeleteResult)
        viewModel.toggleResult.observe(viewLifecycleOwner, ::onToggleActiveResult)
        viewModel.activeStatus.observe(viewLifecycleOwner, ::onActiveStatusResult)
    }

    private fun setupRecyclerView() {
        // The layout manager uses the base activity as its context.
        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.layoutManager = LinearLayoutManager(getBaseActivity())
        binding.recyclerView.adapter = resourcesAdapter
    }

    /**
     * Sets up the search bar. The hint label is hidden while the search is open and comes back
     * when it closes or loses focus with an empty query.
     */
    private fun setupSearch() {
        binding.llCommonSearchView.searchView.findViewById<View>(R.id.search_plate)
            .setBackgroundColor(resources.getColor(R.color.white))
        binding.llCommonSearchView.searchView.setOnCloseListener {
            binding.llCommonSearchView.tvSearch.show()
            false
        }

        binding.llCommonSearchView.searchView.setOnQueryTextListener(object :
            SearchView.OnQueryTextListener {
            // Returning false leaves submit handling to SearchView. Results come from the
            // text-change stream instead.
            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

            // Every keystroke, including clearing to empty, is pushed to the view model's
            // searchQueryChanged stream.
            override fun onQueryTextChange(query: String): Boolean {
                viewModel.searchQueryChanged.onNext(query)
                return true
            }
        })
        binding.llCommonSearchView.searchView.setOnSearchClickListener {
            binding.llCommonSearchView.tvSearch.hide()
        }
        // On focus loss, the bar collapses only when the query is empty. A typed query keeps it
        // expanded.
        binding.llCommonSearchView.searchView.setOnQueryTextFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                val query: String = binding.llCommonSearchView.searchView.query.toString()
                if (query.isEmpty()) {
                    binding.llCommonSearchView.searchView.onActionViewCollapsed()
                    binding.llCommonSearchView.tvSearch.show()
                }
            }
        }
    }

    /**
     * The menu is created once per view and reused on every sort-icon click.
     */
    private fun setupSortMenu() {
        sortMenu = PopupMenu(context, binding.layoutSection.tvSort)
        sortMenu?.inflate(R.menu.menu_sort)
        sortMenu?.setOnMenuItemClickListener(::onSortItemClicked)
    }

    /**
     * Returns true for the two known items and false for any other, so unknown items fall through
     * to the default menu handling.
     */
    private fun onSortItemClicked(item: MenuItem): Boolean {
        if (item.itemId == R.id.sort_option_recently_added) {
            viewModel.setSortOption(AppConstants.SortOption.CREATED_AT.value)
            reloadResources()
            return true
        } else if (item.itemId == R.id.sort_option_name) {
            // Name sort uses the NAME option for free material and TITLE for batches.
            if (viewModel.isFreeResource()) {
                viewModel.setSortOption(AppConstants.SortOption.NAME.value)
            } else {
                viewModel.setSortOption(AppConstants.SortOption.TITLE.value)
            }
            reloadResources()
            return true
        }
        return false
    }

    private fun onSearchIconClicked(v: View) {
        if (binding.llCommonSearchView.searchView.isIconified) {
            binding.llCommonSearchView.tvSearch.hide()
            binding.llCommonSearchView.searchView.setIconified(false)
        }
    }

    private fun onSortClicked(v: View) = sortMenu?.show()

    /**
     * Filtering first loads folders. onFoldersResult then opens the tag selector when data
     * arrives.
     */
    private fun onFilterClicked(v: View) = viewModel.loadFolders()

    // loads the next page once the list is scrolled to its end
    private fun onListScrolled() {
        val bottom = binding.recyclerView.bottom
        val height = binding.scrollView.height
        val scrollY = binding.scrollView.scrollY
        // Exact equality means the list's bottom edge lines up with the scroll view's visible
        // bottom. For example, bottom 2400, height 1600 and scrollY 800 give 0, so the next page
        // is requested.
        if (bottom - (height + scrollY) == 0) {
            // Skips the request while a load is running or when no pages remain, so repeated
            // scroll events don't queue duplicate loads.
            if (!viewModel.isLoading() && viewModel.hasMorePages()) {
                refreshData()
            }
        }
    }

    /**
     * Ignores the pull while a load is in progress.
     */
    private fun onRefreshRequested() {
        if (!isLoadingNow()) {
            binding.swipeRefresh.isRefreshing = true
            reloadResources()
        }
    }

    private fun onAddClicked(v: View) {
        if (host?.hasOwnerAccess().isTrueValue()) {
            addDialog.show()
        }
    }

    /**
     * Builds the two-option add sheet. The first option creates a folder and the second adds a
     * video. The add-dialog flag tells the dismiss listener whether an option was picked.
     */
    private fun createAddDialog(): BottomSheetDialog {
        // batchId and batchCode fall back to -1 without a batch. Any exception here is only
        // logged, so the dialog is still built.
        try {
            val map: HashMap<String, Any> = HashMap()
            map["batchId"] = viewModel.getBatchDetails()?.batchId ?: -1
            map["batchCode"] = viewModel.getBatchDetails()?.batchCode ?: -1
            AddResourceAnalytics.logOpen(requireContext(), map)
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }

        val addDialog = BottomSheetDialog(requireContext())
        val bottomSheetAddBinding = BottomSheetAddBinding.inflate(
            layoutInflater
        )

        val tvOption1 = bottomSheetAddBinding.tvOption1
        val tvOption2 = bottomSheetAddBinding.tvOption2
        val tvCancel = bottomSheetAddBinding.tvCancel
        val llHeader = bottomSheetAddBinding.llHeader

        // The sheet's header is hidden and both options are shown.
        llHeader.hide()

        tvOption1.setText(R.string.new_folder)
        tvOption2.setText(R.string.new_video)

        tvOption1.show()
        tvOption2.show()

        tvOption1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_folder, 0, 0, 0)
        tvOption2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_video, 0, 0, 0)
        tvOption1.setOnClickListener { onAddFolderClicked(addDialog, it) }
        tvOption2.setOnClickListener { onAddVideoClicked(addDialog, it) }
        tvCancel.setOnClickListener { onAddDialogCancel(addDialog, it) }
        addDialog.setOnDismissListener(::onAddDialogDismissed)
        addDialog.setContentView(bottomSheetAddBinding.root)
        // Starts with no option picked, so closing the sheet before any choice counts as going
        // back.
        viewModel.setAddDialogShown(false)
        return addDialog
    }

    private fun onAddFolderClicked(addDialog: BottomSheetDialog, v: View) {
        // The flag is set before dismiss, because dismiss runs onAddDialogDismissed, which would
        // otherwise log a back-button action.
        viewModel.setAddDialogShown(true)
        addDialog.dismiss()
        if (viewModel.isFreeResource()) {
            // Free material opens the folder editor in mode 2 with no owner check. Batches need
            // owner access and edit rights for mode 3.
            openFolderEditor(2)
        } else if (host?.hasOwnerAccess() == true) {
            when {
                canEditResources() -> openFolderEditor(3)
                else -> showToast(R.string.owner_access_error)
            }
        }
    }

    /**
     * Sets the flag before dismissing, then opens the add screen with request code 4400.
     * onActivityResult handles its result. The batch details, the free flag and the parent folder
     * id go along.
     */
    private fun onAddVideoClicked(addDialog: BottomSheetDialog, v: View) {
        viewModel.setAddDialogShown(true)
        addDialog.dismiss()
        if (host?.hasOwnerAccess().isTrueValue()) {
            when {
                canEditResources() -> startActivityForResult(
                    Intent(activity, AddResourceActivity::class.java)
                        .putExtra("param_batch_details", viewModel.getBatchDetails())
                        .putExtra("PARAM_FREE_RESOURCE", viewModel.isFreeResource())
                        .putExtra("PARENT_FOLDER_ID", viewModel.getParentFolderId()),
                    4400
                )
                else -> showToast(R.string.owner_access_error)
            }
        }
    }

    /**
     * Cancel leaves the flag false, so the dismiss listener logs a back-button action.
     */
    private fun onAddDialogCancel(addDialog: BottomSheetDialog, v: View) {
        addDialog.dismiss()
    }

    /**
     * Logs the back-button action only when no option was picked.
     */
    private fun onAddDialogDismissed(dialog: DialogInterface) {
        if (!viewModel.isAddDialogShown()) {
            logBatchAction("Batch video back button click", getBatchCode())
        }
        viewModel.setAddDialogShown(false)
    }

    /**
     * Any non-null folder list opens the tag selector. A null payload only hides the loader.
     */
    private fun onFoldersResult(result: ApiResource<ArrayList<*>>) {
        when (result.status) {
            ResourceStatus.LOADING -> showLoader()
            ResourceStatus.SUCCESS -> {
                hideLoader()
                result.data ?: return
                openTagSelector()
            }
            ResourceStatus.ERROR -> {
                hideLoader()
                handleError(result)
            }
        }
    }

    /**
     * Applies the new name at the position the rename started from, which RenameDialogListener
     * passed to the view model. A null payload stops after hiding the loader.
     */
    private fun onRenameResult(result: ApiResource<ResourceRenameModel>) {
        when (result.status) {
            ResourceStatus.LOADING -> showLoader()
            ResourceStatus.SUCCESS -> {
                hideLoader()
                val response = result.data ?: return
                resourcesAdapter.updateName(response.updatedName, response.renamedItemPosition)
                showMessage(response.responseMessage)
            }
            ResourceStatus.ERROR -> {
                hideLoader()
                handleError(result)
            }
        }
    }

    /**
     * On success the list is rebuilt and a delete event is logged, for folders and videos alike.
     */
    private fun onDeleteResult(result: ApiResource<*>) {
        when (result.status) {
            ResourceStatus.LOADING -> showLoader()
            ResourceStatus.SUCCESS -> {
                hideLoader()
                showToast(R.string.deleted_successfully)
                reloadResources()
                logResourceDelete()
            }
            ResourceStatus.ERROR -> {
                hideLoader()
                handleError(result)
            }
        }
    }

    /**
     * A null payload counts as inactive, because only true selects the active path.
     */
    private fun onToggleActiveResult(result: ApiResource<Boolean>) {
        when (result.status) {
            ResourceStatus.LOADING -> showLoader()
            ResourceStatus.SUCCESS -> {
                hideLoader()
                onActiveToggled(result.data == true)
            }
            ResourceStatus.ERROR -> {
                hideLoader()
                handleError(result)
            }
        }
    }

    /**
     * Reloads only when the status payload is true. False or null just hides the loader.
     */
    private fun onActiveStatusResult(result: ApiResource<Boolean>) {
        when (result.status) {
            ResourceStatus.LOADING -> showLoader()
            ResourceStatus.SUCCESS -> {
                hideLoader()
                if (result.data == true) {
                    onActiveStatusChanged()
                }
            }
            ResourceStatus.ERROR -> {
                hideLoader()
                handleError(result)
            }
        }
    }

    private fun onActiveStatusChanged() {
        reloadResources()
    }

    /**
     * Both outcomes stop the swipe spinner. A null success payload renders nothing.
     */
    private fun onResourcesLoaded(result: ApiResource<FreeResourceV2ApiModel>) {
        when (result.status) {
            ResourceStatus.LOADING -> showLoader()
            ResourceStatus.SUCCESS -> {
                hideLoader()
                binding.swipeRefresh.isRefreshing = false
                val response = result.data ?: return
                renderResources(response)
            }
            ResourceStatus.ERROR -> {
                hideLoader()
                binding.swipeRefresh.isRefreshing = false
                handleError(result)
            }
        }
    }

    /**
     * Only an ApiError with details shows a message. Other errors are dropped silently after the
     * loader hides.
     */
    private fun handleError(result: ApiResource<*>) {
        val error = result.error
        if (error is ApiError) {
            if (error.details != null) {
                showError(error.details!!.message)
            }
        }
    }

    /**
     * Shows a toast for the new state, logs analytics, then rebuilds the list.
     */
    private fun onActiveToggled(isActive: Boolean) {
        showToastMessage(
            getString(
                when {
                    isActive -> R.string.successfully_made_active
                    else -> R.string.successsfully_made_inactive
                }
            )
        )
        if (isActive) {
            // Batch action and user events are logged only for active batches outside free mode.
            // The generic event is always logged.
            if (!viewModel.isFreeResource() && viewModel.isBatch()) {
                logBatchAction("Batch video active", getBatchCode())
                AppConstants.logUserEvent(context, "Batch video active")
            }
            AppConstants.logEvent("Batch video active")
        } else {
            if (!viewModel.isFreeResource() && viewModel.isBatch()) {
                logBatchAction("Batch video inactive", getBatchCode())
            }
            AppConstants.logEvent("Batch video inactive")
            // Going inactive logs the user event for any active batch, in free mode as well.
            if (viewModel.isBatch()) {
                AppConstants.logUserEvent(context, "Batch video inactive")
            }
        }
        reloadResources()
    }

    /**
     * Fills the adapter, then switches between the empty state and the list, and sets the banner
     * total and header visibility.
     */
    private fun renderResources(response: FreeResourceV2ApiModel) {
        // Null folder or video lists leave those parts of the adapter as they were.
        // reloadResources clears it beforehand.
        if (response.data != null && response.data.folders != null) {
            resourcesAdapter.setFolders(response.data.folders!!)
        }
        if (response.data != null && response.data.videos != null) {
            resourcesAdapter.setVideos(response.data.videos!!)
        }
        // Fewer than one item means nothing was returned, so the empty state replaces the banner
        // and search.
        if (resourcesAdapter.itemCount < 1) {
            binding.layoutSection.banner.hide()
            binding.llNoResources.show()
            binding.llCommonSearchView.layoutSearchContainer.hide()
            // Unlike onViewReady, the batch case also requires canEditResources here.
            if (if (viewModel.isFreeResource()) viewModel.isBatch() && viewModel.canEdit() else viewModel.isBatch() && canEditResources()) {
                binding.tvEmptySubMsg.show()
                binding.layoutHeader.llItemAnnouncementsHeader.show()
            } else {
                binding.tvEmptyMsg.setText(R.string.not_videos)
                binding.tvEmptySubMsg.hide()
                binding.layoutHeader.llItemAnnouncementsHeader.hide()
            }
            // With a tag filter active, the banner stays visible even on an empty result. The
            // total is folders plus videos, so 0 folders and 0 videos pass 0 to the total string.
            if (viewModel.hasSelectedTags() && response.data != null) {
                binding.layoutSection.banner.show()
                val count = response.data.foldersCount + response.data.videoCount
                binding.layoutSection.tvTotal.text = getString(R.string.total_x, count)
            }

            // Runs last, so it decides the final empty message. With a query, the search bar stays
            // visible so it can be changed.
            if (viewModel.getSearchQuery().isNotNullOrEmpty()) {
                binding.tvEmptyMsg.setText(R.string.no_results_found)
                binding.llCommonSearchView.layoutSearchContainer.show()
            } else {
                binding.tvEmptyMsg.setText(R.string.not_videos)
            }
        } else {
            // With data, the banner total adds both counts. For example, 3 folders and 5 videos
            // pass 8.
            if (response.data != null) {
                binding.layoutSection.banner.show()
                val count = response.data.foldersCount + response.data.videoCount
                binding.layoutSection.tvTotal.text = getString(R.string.total_x, count)
            }
            binding.llNoResources.hide()
            binding.llCommonSearchView.layoutSearchContainer.show()
            if (if (viewModel.isFreeResource()) viewModel.isBatch() && viewModel.canEdit() else viewModel.isBatch() && canEditResources()) {
                binding.layoutHeader.llItemAnnouncementsHeader.show()
            } else {
                binding.layoutHeader.llItemAnnouncementsHeader.hide()
            }
        }
    }

    /**
     * Passes the view model's tag list as the selectable list, with the add option turned off. The
     * result returns under 1234.
     */
    private fun openTagSelector() {
        startActivityForResult(
            Intent(activity, SelectTagsActivity::class.java)
                .putParcelableArrayListExtra("param_selectable_list", viewModel.getTags())
                .putExtra("PARAM_SHOW_ADD_OPTION", false),
            1234
        )
    }

    /**
     * Passes the action as PARAM_TYPE. Modes 2 and 3 carry only the parent folder, while modes 5
     * and 6 also carry the folder's id, name and tags. Batch modes 3 and 6 add the batch code. Any
     * other action starts nothing. Every launch returns under 123, which triggers a reload.
     */
    private fun openFolderEditor(action: Int, folderModel: FolderModel? = null) {
        when (action) {
            // Mode 2 is used from the add sheet for free material.
            2 -> startActivityForResult(
                Intent(activity, NewFolderActivity::class.java)
                    .putExtra("PARAM_TYPE", 2)
                    .putExtra("PARAM_PARENT_FOLDER", viewModel.getParentFolderId()),
                123
            )
            // Mode 3 is used from the add sheet for batches.
            3 -> startActivityForResult(
                Intent(activity, NewFolderActivity::class.java)
                    .putExtra("PARAM_TYPE", 3)
                    .putExtra("PARAM_PARENT_FOLDER", viewModel.getParentFolderId())
                    .putExtra(
                        "PARAM_BATCH_RESOURCE", viewModel.getBatchDetails()?.batchCode
                    ),
                123
            )
            // Mode 6 is used when editing a batch folder.
            6 -> startActivityForResult(
                Intent(activity, NewFolderActivity::class.java)
                    .putExtra("PARAM_TYPE", 6)
                    .putExtra("PARAM_ID", folderModel?.id)
                    .putExtra("PARAM_NAME", folderModel?.name)
                    .putExtra("PARAM_PARENT_FOLDER", viewModel.getParentFolderId())
                    .putExtra(
                        "PARAM_BATCH_RESOURCE", viewModel.getBatchDetails()?.batchCode
                    )
                    .putParcelableArrayListExtra("PARAM_TAGS", folderModel?.tags),
                123
            )
            // Mode 5 is used when editing a free-material folder.
            5 -> startActivityForResult(
                Intent(activity, NewFolderActivity::class.java)
                    .putExtra("PARAM_TYPE", 5)
                    .putExtra("PARAM_ID", folderModel?.id)
                    .putExtra("PARAM_NAME", folderModel?.name)
                    .putExtra("PARAM_PARENT_FOLDER", viewModel.getParentFolderId())
                    .putParcelableArrayListExtra("PARAM_TAGS", folderModel?.tags),
                123
            )
        }
    }

    /**
     * Opens the in-app player with the video key, the resource id and share data. It also sends
     * the batch source when there is one.
     */
    private fun openVideo(item: ResourceItem) {
        val intent = Intent(activity, PlayVideoActivity::class.java)
        val isHlsV2url = item.type.isNotEmpty()
        // Suggestions are hidden when the type is non-empty and is not YouTube live. A null type
        // gives false.
        val isHideSuggestion = isHlsV2url && item.type?.contentEquals(ResourceTypes.VideoType.YOUTUBE_LIVE.type) == false
        try {
            // An exception while reading batch details is only logged, and the video opens without
            // a source.
            viewModel.getBatchDetails()?.let {
                intent.putExtra("PARAM_SOURCE", "Batch")
                intent.putExtra("PARAM_SOURCE_ID", it.batchId.toString())
            }
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
        intent.putExtra("PARAM_IS_HIDE_SUGGESTION", isHideSuggestion)
        intent.putExtra("PARAM_VIDEO_ID", item.key)
        intent.putExtra("PARAM_VIDEO_RESOURCE_ID", item.id)
        intent.putExtra("PARAM_SHAREABILITY_DATA", buildShareData(item))
        startActivity(intent)
    }

    /**
     * The texts depend on whether the item's isHidden equals NO. In that case the dialog offers to
     * make the video inactive, otherwise to make it active.
     */
    private fun showVisibilityDialog(item: ResourceItem) {
        val dialog = VisibilityDialog.newInstance(
            getString(R.string.cancel),
            getString(if (item.isHidden == AppConstants.YesNo.NO.value) R.string.make_inactive else R.string.make_active),
            getString(if (item.isHidden == AppConstants.YesNo.NO.value) R.string.make_video_inactive else R.string.make_video_active),
            getString(if (item.isHidden == AppConstants.YesNo.NO.value) R.string.video_wont_be_visible else R.string.video_will_be_visible)
        )
        // The boolean passed here is true when the item's isHidden equals NO. The listener stores
        // it in its isHidden field.
        dialog.setCallback(
            VisibilityDialogListener(
                dialog, this, item,
                item.isHidden == AppConstants.YesNo.NO.value
            )
        )
        dialog.show(childFragmentManager, VisibilityDialog.TAG)
    }

    /**
     * Holds the dialog, the fragment and the item, so that confirming can call the fragment's view
     * model and close the dialog.
     */
    private class VisibilityDialogListener(
        private val dialog: VisibilityDialog,
        private val fragment: BatchResourcesFragment,
        private val item: ResourceItem,
        private val isHidden: Boolean
    ) : VisibilityCallback {

        /**
         * Sends the negated flag. An item whose isHidden equals NO is sent false, and any other
         * item is sent true.
         */
        override fun onVisibilityConfirm() {
            fragment.viewModel.toggleVisibility(item.id, !isHidden)
            dialog.dismiss()
        }

        override fun onVisibilityCancel() {
            dialog.dismiss()
        }
    }

    /**
     * Any exception, including one from requireContext when the fragment is detached, is logged
     * rather than thrown.
     */
    private fun logBatchAction(action: String, batchCode: String?) {
        try {
            val map: HashMap<String, Any> = HashMap()
            map["ACTION"] = action
            // The batch code is added only when it is not null.
            batchCode?.let { map["batchCode"] = it }
            BatchAnalytics.log(map, requireContext())
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    /**
     * Stores the tags in the view model only. The list is not reloaded here.
     */
    fun setSelectedTags(selected: ArrayList<NameId>) {
        viewModel.setSelectedTags(selected)
    }

    /**
     * Reads the id stored by setSharedVideoId, so it must run after that call.
     */
    private fun logShareEvent(action: String) {
        try {
            val map: HashMap<String, Any> = HashMap()
            map["ACTION"] = action
            map["Video ID"] = viewModel.getSharedVideoId()
            if (viewModel.isFreeResource()) {
                map["source"] = "Free Study Material"
            } else {
                map["source"] = "Batch Video"
            }
            ResourceAnalytics.log(map, requireContext())
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    /**
     * Passes this fragment, as ResourcesListener, to the share dialog.
     */
    private fun showShareDialog(shareData: AppSharingData?) {
        val dialogHelper = ShareDialogHelper.create(
            requireContext(), shareData, this
        )
        dialogHelper.show()
    }

    /**
     * Confirming logs a batch deletion for active non-free batches and then asks the view model to
     * delete. The result arrives through onDeleteResult.
     */
    private fun showDeleteVideoDialog(item: ResourceItem) {
        ConfirmDeleteDialog(
            requireContext(), 4,
            R.drawable.ic_delete_dialog, getString(R.string.delete_video),
            getString(R.string.sure_to_delete_video), getString(R.string.yes_delete),
            object : ConfirmDeleteDialog.ConfirmDeleteListener {
                // Fires only after the user confirms. Cancel does nothing.
                override fun onConfirm(id: Int) {
                    if (!viewModel.isFreeResource() && viewModel.isBatch()) {
                        logBatchAction("Batch video deleted", getBatchCode())
                    }
                    viewModel.deleteVideo(item.id)
                }

                override fun onCancel(id: Int) {}
            }, true, getString(R.string.cancel_caps), true
        ).show()
    }

    /**
     * Confirming deletes through the free-material or batch endpoint, depending on the mode. The
     * result arrives through onDeleteResult.
     */
    private fun showDeleteFolderDialog(folder: FolderModel) {
        ConfirmDeleteDialog(
            requireContext(), 4,
            R.drawable.ic_delete_dialog, getString(R.string.delete_folder),
            getString(R.string.sure_to_delete_folder), getString(R.string.yes_delete),
            object : ConfirmDeleteDialog.ConfirmDeleteListener {
                override fun onConfirm(id: Int) {
                    if (viewModel.isFreeResource()) {
                        viewModel.deleteFreeFolder(folder.id, true)
                    } else {
                        viewModel.deleteBatchFolder(folder.id)
                    }
                }

                override fun onCancel(id: Int) {}
            }, true, getString(R.string.cancel_caps), true
        ).show()
    }

    /**
     * Opens the login and registration deeplink using the guest login type.
     */
    private fun openGuestLogin() {
        DeeplinkModel().run {
            screen = "UTIL_LOGIN_REGISTRATION"
            paramOne = "level_0"
            Navigator.openDeeplink(requireContext(), this, AppConstants.LoginType.GUEST.value)
        }
    }

    /**
     * Opens the rename dialog prefilled with the current title. The position is kept so the
     * adapter can update that row after success.
     */
    private fun showRenameDialog(item: ResourceItem, position: Int) {
        val dialog = RenameDialog.newInstance(
            getString(R.string.enter_file_name), getString(R.string.cancel),
            getString(R.string.rename), getString(R.string.please_enter_name_here),
            false, item.title
        )
        dialog.setCallback(RenameDialogListener(dialog, this, item, position))
        dialog.show(childFragmentManager, RenameDialog.TAG)
    }

    /**
     * Remembers the item and its list position for the rename request.
     */
    private class RenameDialogListener(
        private val dialog: RenameDialog,
        private val fragment: BatchResourcesFragment,
        private val item: ResourceItem,
        private val position: Int
    ) :
        RenameCallback {
        /**
         * Clears the typed text before closing.
         */
        override fun onRenameCancel(text: String) {
            dialog.setText("")
            dialog.dismiss()
        }

        /**
         * Calls the free-material or batch rename, depending on the mode, then closes the dialog
         * without waiting for the result.
         */
        override fun onRenameConfirm(text: String) {
            if (fragment.viewModel.isFreeResource()) {
                fragment.viewModel.renameFreeResource(item.id, text, position)
            } else {
                fragment.viewModel.renameBatchResource(item.id, text, position)
            }
            dialog.dismiss()
        }
    }

    /**
     * Returns null when there is no share data. When a template exists, it writes the item's title
     * and key into it, plus the organisation icon and name when known, and rebuilds the share
     * link.
     */
    private fun buildShareData(item: ResourceItem): AppSharingData? {
        return viewModel.getShareData()?.apply {
            if (template != null) {
                template!!.title = item.title
                template!!.key = item.key
                // The organisation fields are left as they were when getOrganizationDetails
                // returns null.
                if (viewModel.getOrganizationDetails() != null) {
                    template!!.appIconUrl = viewModel.getOrganizationDetails()?.appIconUrl
                    template!!.orgName = viewModel.getOrganizationDetails()?.orgName
                }
                setShareLink(
                    viewModel.buildShareLink(link, item.title, item.key)
                )
            }
        }
    }

    /**
     * The user-level event is logged only for active batches. The generic event is always logged.
     */
    private fun logVideoAdded() {
        AppConstants.logEvent("Batch video added")
        if (viewModel.isBatch()) {
            AppConstants.logUserEvent(
                context, "Batch video added"
            )
        }
    }

    /**
     * The help block shows only for active batches that have a help video. It shows that video's
     * button text.
     */
    private fun setupHelpVideos() {
        if (viewModel.getHelpVideo() != null && viewModel.isBatch()) {
            binding.llHelpVideos.llHelpVideoContainer.show()
            binding.llHelpVideos.tvHelpVideoButton.text = viewModel.getHelpVideo()?.buttonText
        } else {
            binding.llHelpVideos.llHelpVideoContainer.hide()
        }
        // The listener is set even when the block is hidden. onHelpVideoClick returns early when
        // there is no video.
        binding.llHelpVideos.llHelpVideoContainer.setOnClickListener(::onHelpVideoClick)
    }

    /**
     * Does nothing when no help video is set.
     */
    private fun onHelpVideoClick(v: View) {
        val video = viewModel.getHelpVideo() ?: return
        Navigator.openHelpVideo(requireActivity(), video)
    }

    /**
     * Empties the adapter and resets the view model before loading, so the list is rebuilt only
     * from what the next load returns.
     */
    private fun reloadResources() {
        resourcesAdapter.clear()
        viewModel.reset()
        refreshData()
    }
}
