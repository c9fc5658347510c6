/*
 * Stores the template rows from a code-0 response in the activity's templateList. Other codes and
 * failures leave the earlier list in place.
 */
package com.weldalor.readmi.ui.activity;

import com.weldalor.readmi.model.AlbumTemplate;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.PageResult;

import d.Call;
import d.Callback;
import d.Response;

// 获取模板列表的回调
final class TemplateListCallback implements Callback<ApiResult<PageResult<AlbumTemplate>>> {
    TemplateListCallback(PhotoAlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<ApiResult<PageResult<AlbumTemplate>>> call, Response<ApiResult<PageResult<AlbumTemplate>>> response) {
        if (response.body != null && response.body.code == 0) {
            // A null rows list is stored as is, replacing any earlier list.
            activity.templateList = response.body.data.rows;
        }
    }

    @Override
    public void onFailure(Call<ApiResult<PageResult<AlbumTemplate>>> call, Throwable t) {
    }

    final PhotoAlbumActivity activity;
}
