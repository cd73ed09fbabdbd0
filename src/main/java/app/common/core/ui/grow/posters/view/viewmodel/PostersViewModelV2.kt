/*
 * Loads the poster filter tags and pages of posters into LiveData. loadPosters cancels any earlier
 * page request and restarts at offset 0 when clear is true. Its success step advances the offset
 * and sets hasMore and isLoading, which the screen reads to decide whether to fetch again.
 */
package app.common.core.ui.grow.posters.view.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.data.Api
import app.ui.base.ApiResource
import app.ui.base.load
import co.classplus.app.data.model.grow.common.MarketingFilterTag
import co.classplus.app.data.model.grow.common.PosterFilterTagsResponseModel
import co.classplus.app.data.model.grow.posters.PostersModel
import io.reactivex.disposables.Disposable

class PostersViewModelV2(private val api: Api) : ViewModel() {
    val filterTags = MutableLiveData<ApiResource<PosterFilterTagsResponseModel>>()
    val posters = MutableLiveData<ApiResource<PostersModel>>()
    var selectedTag: MarketingFilterTag? = null
    /**
     * Volatile because the success and error steps run on the io thread while the screen reads
     * these flags.
     */
    @Volatile var isLoading = false
    @Volatile var hasMore = true
    private var offset = 0
    private var postersCall: Disposable? = null

    fun selectTag(tag: MarketingFilterTag) {
        selectedTag = tag
    }

    fun loadFilterTags() {
        filterTags.load(api.posterTags())
    }

    fun loadPosters(tagId: Int, clear: Boolean) {
        postersCall?.dispose()
        if (clear) offset = 0
        isLoading = true
        // Pages hold 10 posters. From offset 0, a full page of 10 moves the offset to 10 with
        // hasMore true; a next page of 4 moves it to 14 with hasMore false. toClear tells the
        // observer whether to replace the list.
        postersCall = posters.load(api.posters(tagId, offset, 10).doOnSuccess {
            val count = it.data?.size ?: 0
            it.toClear = clear
            offset += count
            hasMore = count == 10
            isLoading = false
        }.doOnError { isLoading = false })
    }
}
