package com.weldalor.readmi.ui.activity;

import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.BaseResponse;

import d.Call;
import d.Callback;
import d.Response;

// 修改套照信息后的回调函数
final class AlbumUpdateCallback implements Callback<ApiResult<BaseResponse>> {
    AlbumUpdateCallback(PhotoAlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<ApiResult<BaseResponse>> call, Response<ApiResult<BaseResponse>> response) {
        // Only on code 0 are the photos saved and the support state set; the supporting flag is
        // cleared after them on every answer.
        if (response.body != null && response.body.code == 0) {
            activity.savePhotosToDiskForRelease(activity.albumData.photoList, true, false);
            activity.updateSupportState(true);
        }
        activity.setSupportingFlag(false);
    }

    @Override
    public void onFailure(Call<ApiResult<BaseResponse>> call, Throwable t) {
        // A network failure clears the supporting flag but leaves the support state unchanged.
        activity.setSupportingFlag(false);
    }

    final PhotoAlbumActivity activity;
}
