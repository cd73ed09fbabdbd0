package com.app.core.ui.tutor.grow.videos.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.data.Api;
import app.data.Session;
import app.ui.base.ApiResource;
import co.classplus.app.data.model.grow.common.MarketingFilterTag;
import co.classplus.app.data.model.grow.videos.VideoCollateralFiltersResponse;
import co.classplus.app.data.model.grow.videos.VideoTemplates;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class VideoTemplatesViewModel extends ViewModel {
    public final MutableLiveData<ApiResource<VideoCollateralFiltersResponse>> filterResult = new MutableLiveData<>();
    public final MutableLiveData<ApiResource<VideoTemplates>> templatesResult = new MutableLiveData<>();
    private final Api api;
    private final Session session;
    private MarketingFilterTag selectedTag;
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
        filterResult.postValue(ApiResource.Companion.loading());
        api.videoFilters(user == null ? 0 : user.getId()).subscribeOn(Schedulers.io()).subscribe(
                r -> filterResult.postValue(ApiResource.Companion.success(r)),
                e -> filterResult.postValue(ApiResource.Companion.error(e)));
    }

    public void filterByCategory(String category, boolean clear) {
        if (templatesCall != null) templatesCall.dispose();
        if (clear) offset = 0;
        loading = true;
        templatesResult.postValue(ApiResource.Companion.loading());
        templatesCall = api.videoTemplates(category, offset, 10).subscribeOn(Schedulers.io()).subscribe(r -> {
            int count = r.videoTemplates == null ? 0 : r.videoTemplates.size();
            r.setToClear(clear);
            offset += count;
            canLoadMore = count == 10;
            loading = false;
            templatesResult.postValue(ApiResource.Companion.success(r));
        }, e -> {
            loading = false;
            templatesResult.postValue(ApiResource.Companion.error(e));
        });
    }
}
