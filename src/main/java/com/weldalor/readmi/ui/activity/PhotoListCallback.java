/*
 * Handles the album photo-list response for PhotoAlbumActivity. On code 0 it stores the returned
 * list in the activity's album data and starts a new edit record. Depending on mode, it then keeps
 * or clears that list and builds the view-mode views and title. Finally it loads the normal album
 * photos using the flag and count given at construction. A non-zero code and a transport failure
 * take the same path: progress and loading are hidden, a generic failure toast is shown and the
 * activity is told the load failed.
 */
package com.weldalor.readmi.ui.activity;

import com.weldalor.readmi.R;
import com.weldalor.readmi.model.AlbumEditRecord;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.PhotoListResponse;
import com.weldalor.readmi.toast.ToastHelper;

import d.Call;
import d.Callback;
import d.Response;

// 获取套照图文信息的回调函数
final class PhotoListCallback implements Callback<ApiResult<PhotoListResponse>> {
    PhotoListCallback(PhotoAlbumActivity activity, int mode, boolean flag, int count) {
        this.activity = activity;
        this.mode = mode;
        this.flag = flag;
        this.count = count;
    }

    @Override
    public void onResponse(Call<ApiResult<PhotoListResponse>> call, Response<ApiResult<PhotoListResponse>> response) {
        if (response.body != null && response.body.code == 0) {
            PhotoListResponse photoListResponse = response.body.data;
            activity.albumData.photoList = photoListResponse.photoList;
            // 初始化编辑标识
            activity.editRecord = new AlbumEditRecord();
            // Each successful load starts a fresh edit record, with the photos already marked as
            // changed.
            activity.editRecord.markPhotosChanged();
            // Only mode 2 keeps the list stored above; for every other mode it is reset to null
            // before loadNormalAlbumPhotos runs.
            if (mode != 2) {
                activity.albumData.photoList = null;
            }
            // Mode 1 builds the view-mode views and title before the photos load, so they exist
            // when loading starts.
            if (mode == 1) {
                activity.initViewModeViews();
                activity.initTitle();
            }
            activity.loadNormalAlbumPhotos(flag, count);
        } else {
            activity.hideProgress();
            activity.hideLoading();
            ToastHelper.show(activity, R.string.common_operation_failed);
            activity.onAlbumLoadFailed();
        }
    }

    @Override
    public void onFailure(Call<ApiResult<PhotoListResponse>> call, Throwable t) {
        activity.hideProgress();
        activity.hideLoading();
        ToastHelper.show(activity, R.string.common_operation_failed);
        activity.onAlbumLoadFailed();
    }

    final PhotoAlbumActivity activity;
    final int mode; // 加载套照的方式
    final boolean flag;
    final int count;
}
