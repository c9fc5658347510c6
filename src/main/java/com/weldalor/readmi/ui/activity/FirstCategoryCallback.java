/*
 * Handles the template category response. On code 0 with a non-empty first page, it initialises
 * the activity's template page with the id of the first category. Every other answer is ignored
 * without a message or a retry, including failures.
 */
package com.weldalor.readmi.ui.activity;

import com.weldalor.readmi.model.Category;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.PageResult;

import d.Call;
import d.Callback;
import d.Response;

// 获取模板目录的回调
final class FirstCategoryCallback implements Callback<ApiResult<PageResult<Category>>> {
    FirstCategoryCallback(PhotoAlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<ApiResult<PageResult<Category>>> call, Response<ApiResult<PageResult<Category>>> response) {
        if (response.body != null && response.body.code == 0) {
            // 取第一个分类
            final PageResult<Category> pageResult = response.body.data;
            // A null page or a null or empty rows list leaves the template page uninitialised.
            if (pageResult != null && pageResult.rows != null && !pageResult.rows.isEmpty()) {
                activity.initTemplatePage(pageResult.rows.get(0).categoryId);
            }
        }
    }

    @Override
    public void onFailure(Call<ApiResult<PageResult<Category>>> call, Throwable t) {
    }

    final PhotoAlbumActivity activity;
}
