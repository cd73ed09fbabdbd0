/*
 * Holds the video templates screen's filter list and its paged template list as observable
 * results, fetching templates ten at a time per category. filterByCategory cancels any request
 * still running and then tracks two things: the next offset, and whether a full page suggests
 * there are more. The screen can then check isLoading and getCanLoadMore before asking for another
 * page.
 */
package com.app.core.ui.tutor.grow.videos.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.data.Api;
import app.data.Session;
import app.ui.base.ApiResource;
import app.ui.base.ApiResourceKt;
import co.classplus.app.data.model.grow.common.MarketingFilterTag;
import co.classplus.app.data.model.grow.videos.VideoCollateralFiltersResponse;
import co.classplus.app.data.model.grow.videos.VideoTemplates;
import io.reactivex.disposables.Disposable;

public class VideoTemplatesViewModel extends ViewModel {
    public final MutableLiveData<ApiResource<VideoCollateralFiltersResponse>> filterResult = new MutableLiveData<>();
    public final MutableLiveData<ApiResource<VideoTemplates>> templatesResult = new MutableLiveData<>();
    private final Api api;
    private final Session session;
    private MarketingFilterTag selectedTag;
    /**
     * Volatile so a write made in the response callbacks is seen by later reads on another thread.
     */
    private volatile boolean loading, canLoadMore = true;
    private int offset;
    private Disposable templatesCall;

    public VideoTemplatesViewModel(Api api, Session session) {
        this.api = api;
        this.session = session;
    }

    public MarketingFilterTag getSelectedTag() { return selectedTag; }

    public void selectTag(MarketingFilterTag tag) { selectedTag = tag; }

    public boolean isLoading() { return loading; }

    public boolean getCanLoadMore() { return canLoadMore; }

    public void loadFilters() {
        Session.User user = session.getUser();
        // With no signed-in user, the filters are requested for id 0.
        ApiResourceKt.load(filterResult, api.videoFilters(user == null ? 0 : user.getId()));
    }

    public void filterByCategory(String category, boolean clear) {
        // Disposing the earlier call keeps a late response for a previous category or page from
        // arriving after this one.
        if (templatesCall != null) templatesCall.dispose();
        if (clear) offset = 0;
        loading = true;
        // These steps run before the result is delivered. For example, a first page of 10 gives
        // offset 10 and canLoadMore true, and a following page of 1 gives offset 11 and
        // canLoadMore false. A null list counts as 0 and stops paging. The clear flag travels on
        // the response to whoever observes templatesResult.
        templatesCall = ApiResourceKt.load(templatesResult, api.videoTemplates(category, offset, 10).doOnSuccess(r -> {
            int count = r.videoTemplates == null ? 0 : r.videoTemplates.size();
            r.setToClear(clear);
            offset += count;
            canLoadMore = count == 10;
            loading = false;
        }).doOnError(e -> loading = false));
    }
}
