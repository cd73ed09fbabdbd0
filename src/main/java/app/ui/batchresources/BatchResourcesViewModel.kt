/*
 * Holds the state of a study material list, free or for one batch, and runs its server calls. load
 * builds each page request from the stored batch, folder, sort, search text and chosen tags. Its
 * success step advances offset and more for the next page. Search text arrives debounced, other
 * calls post their state into their own LiveData, and onCleared cancels all of them.
 */
package app.ui.batchresources

import android.app.Application
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.data.Api
import app.data.Session
import app.ui.base.ApiResource
import app.ui.base.load
import app.ui.common.sharing.Permission
import app.utils.AppConstants.SortOption
import co.classplus.app.data.model.base.BatchBaseModel
import co.classplus.app.data.model.base.NameId
import co.classplus.app.data.model.batch.list.BatchCoownerSettings
import co.classplus.app.data.model.resources.FreeResourceV2ApiModel
import co.classplus.app.data.model.resources.ResourceRenameModel
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

class BatchResourcesViewModel(app: Application, private val api: Api, private val session: Session) : AndroidViewModel(app) {
    private var batch: BatchBaseModel? = null
    private var coowner: BatchCoownerSettings? = null
    private var free = false
    private var parentId = 0
    private var sortOption = SortOption.CREATED_AT.value
    private var tagsSelected = false
    private var sharedVideoId = 0
    private var addDialogShown = false
    /**
     * Volatile because the success steps write these on the io thread while the screen reads them.
     */
    @Volatile private var query = ""
    @Volatile private var tags = ArrayList<NameId>()
    @Volatile private var loading = false
    @Volatile private var more = true
    @Volatile private var offset = 0
    private var page: Disposable? = null
    private val disposables = CompositeDisposable()

    val searchQueryChanged = PublishSubject.create<String>()
    val pageUpdated = MutableLiveData<Boolean>()
    val resources = MutableLiveData<ApiResource<FreeResourceV2ApiModel>>()
    val renameResult = MutableLiveData<ApiResource<ResourceRenameModel>>()
    val folderResult = MutableLiveData<ApiResource<ArrayList<NameId>>>()
    val deleteResult = MutableLiveData<ApiResource<Api.Message>>()
    val toggleResult = MutableLiveData<ApiResource<Boolean>>()
    val activeStatus = MutableLiveData<ApiResource<Boolean>>()

    init {
        // Only text left unchanged for 500 ms passes, so typing "ab" quickly yields one "ab";
        // pageUpdated then tells the screen to reload. postValue is used because debounce emits
        // off the main thread.
        disposables.add(searchQueryChanged.debounce(500, TimeUnit.MILLISECONDS).subscribe {
            query = it
            pageUpdated.postValue(true)
        })
    }

    fun setBatchDetails(b: BatchBaseModel?) { batch = b }
    fun getBatchDetails() = batch
    fun setCoownerSettings(s: BatchCoownerSettings?) { coowner = s }
    fun getCoownerSettings() = coowner
    fun setFreeResource(f: Boolean) { free = f }
    fun isFreeResource() = free
    fun setId(id: Int) { parentId = id }
    fun getParentFolderId() = parentId
    fun isBatch() = batch != null
    fun canEdit() = session.isType(Session.TUTOR)
    fun isPaginationEnabled() = session.isType(Session.PARENT)
    fun isGuest() = session.isType(Session.GUEST)
    fun isOwner(id: Int) = session.user?.id == id
    fun setSortOption(option: String) { sortOption = option }
    fun getSearchQuery() = query
    fun getTags() = tags
    fun setTagsSelected(selected: Boolean) { tagsSelected = selected }
    fun hasSelectedTags() = tagsSelected
    fun getShareData() = session.shareData
    fun getOrganizationDetails() = session.organizationDetails
    fun getHelpVideo() = session.helpVideo
    fun setSharedVideoId(id: Int) { sharedVideoId = id }
    fun getSharedVideoId() = sharedVideoId
    fun setAddDialogShown(shown: Boolean) { addDialogShown = shown }
    fun isAddDialogShown() = addDialogShown
    fun isLoading() = loading
    fun hasMorePages() = more

    /**
     * Matches by id: each tag is selected exactly when its id is among the given ones, and given
     * ids not in tags are ignored.
     */
    fun setSelectedTags(selected: ArrayList<NameId>) {
        val ids = selected.map { it.id }
        tags.forEach { it.isSelected = it.id in ids }
    }

    /**
     * Joins with "&" when the link already has a query. For example, "a/v", "My clip" and "k1"
     * give "a/v?title=My+clip&key=k1", since URLEncoder writes a space as "+".
     */
    fun buildShareLink(link: String?, title: String?, key: String?) = link.orEmpty() + (if ('?' in link.orEmpty()) "&" else "?") +
        "title=" + URLEncoder.encode(title.orEmpty(), "UTF-8") + "&key=" + URLEncoder.encode(key.orEmpty(), "UTF-8")

    fun formatDuration(duration: String): String {
        val s = duration.trim().toDoubleOrNull()?.toLong() ?: return duration
        // Fractional seconds are truncated, and text that is not a number comes back unchanged.
        // For example, "125" gives "2:05" and "3725.6" gives "1:02:05".
        return if (s >= 3600) "%d:%02d:%02d".format(s / 3600, s % 3600 / 60, s % 60) else "%d:%02d".format(s / 60, s % 60)
    }

    /**
     * Reports for each name whether it is already granted; checkSelfPermission only checks and
     * shows no prompt.
     */
    fun requestPermissions(vararg permissions: String) = permissions.map {
        Permission(it, ContextCompat.checkSelfPermission(getApplication(), it) == PackageManager.PERMISSION_GRANTED)
    }.toTypedArray()

    fun reset() {
        // A disposed request runs neither its success nor its error step, so loading is cleared
        // here.
        page?.dispose()
        loading = false
        offset = 0
        more = true
    }

    fun loadFreeResources() = load(null)
    fun loadBatchResources() = load(batch?.batchCode)

    private fun load(batchCode: String?) {
        // Cancels any page still in flight, so an older reply cannot move offset.
        page?.dispose()
        loading = true
        // Selected ids 3 and 7 give "3,7". No selection gives null, and tagIds is then left out of
        // the query.
        val tagIds = tags.filter { it.isSelected }.joinToString(",") { it.id.toString() }.ifEmpty { null }
        val order = if (sortOption == SortOption.CREATED_AT.value) "desc" else "asc"
        page = launch(resources, api.resources(batchCode, parentId, query.ifEmpty { null }, sortOption, order, tagIds, offset, PAGE)
            .doOnSuccess {
                val d = it.data
                // Counts folders and videos together. With totals of 4 folders and 12 videos, a
                // first page of 4 folders and 6 videos moves offset to 10 with more true. A second
                // page of 6 videos moves it to 16 with more false. Null data sets more false.
                offset += (d?.folders?.size ?: 0) + (d?.videos?.size ?: 0)
                more = d != null && offset < d.foldersCount + d.videoCount
                loading = false
            }.doOnError { loading = false })
    }

    fun loadFolders() {
        launch(folderResult, api.batchTags(batch?.batchCode.orEmpty()).map { list ->
            val chosen = tags.filter { it.isSelected }.map { it.id }
            // Keeps earlier choices across a reload by matching ids, then replaces tags with the
            // new list.
            list.forEach { it.isSelected = it.id in chosen }
            tags = list
            list
        })
    }

    fun renameFreeResource(id: Int, text: String, position: Int) = rename(id, null, text, position)
    fun renameBatchResource(id: Int, text: String, position: Int) = rename(id, batch?.batchCode, text, position)
    private fun rename(id: Int, batchCode: String?, text: String, position: Int) {
        // The server's title wins over the sent text when present. position is passed back so the
        // screen can update that row.
        launch(renameResult, api.rename(id, batchCode, mapOf("title" to text)).map { ResourceRenameModel(it.title ?: text, position, it.message) })
    }

    fun toggleVisibility(id: Int, active: Boolean) {
        // Sends isHidden 1 to hide and 0 to show. On success the result is the requested active
        // value, not a value read from the server.
        launch(toggleResult, api.setHidden(id, mapOf("isHidden" to if (active) 0 else 1)).map { active })
    }

    fun deleteVideo(id: Int) { launch(deleteResult, api.deleteVideo(id)) }
    fun deleteFreeFolder(id: Int, withContents: Boolean) { launch(deleteResult, api.deleteFolder(id, withContents)) }
    /**
     * Batch folders are always deleted with their contents.
     */
    fun deleteBatchFolder(id: Int) { launch(deleteResult, api.deleteFolder(id, true)) }

    /**
     * Every call is kept in disposables, so onCleared cancels it.
     */
    private fun <T : Any> launch(target: MutableLiveData<ApiResource<T>>, call: Single<T>) = target.load(call).also { disposables.add(it) }

    /**
     * Also ends the debounced search subscription.
     */
    override fun onCleared() = disposables.dispose()

    companion object {
        const val PAGE = 10
    }
}
