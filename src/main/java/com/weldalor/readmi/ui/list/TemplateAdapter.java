/*
 * Shows the templates of one category, fetched in a single request with no paging. attach calls
 * loadTemplates(false), and outside callers may call loadTemplates(true) to empty the list before
 * the new rows go in. On a response with code 0, the rows are stored in templates, passed to
 * addItems, and then listener is told. Failures and other codes change nothing. A row click opens
 * PhotoAlbumActivity with the template, and binding styles the cover and the tag label according
 * to tagName.
 */
package com.weldalor.readmi.ui.list;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldalor.readmi.R;
import com.weldalor.readmi.api.ContentApi;
import com.weldalor.readmi.common.GlideImageLoader;
import com.weldalor.readmi.connectivity.ApiClient;
import com.weldalor.readmi.host.list.ListHost;
import com.weldalor.readmi.model.AlbumTemplate;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.PageResult;
import com.weldalor.readmi.ui.activity.PhotoAlbumActivity;
import com.weldalor.readmi.util.ViewUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * 模板适配器
 */
public final class TemplateAdapter extends ListHost<AlbumTemplate, RecyclerView.ViewHolder> {

    /**
     * Sent with every request and fixed at construction.
     */
    private int categoryId;     // 模板分类id
    /**
     * Optional and may be null. It is called after each successful load, once the new rows have
     * been added.
     */
    OnDataLoadedListener listener;    // 数据加载监听器
    /**
     * Replaced by the list object of each successful response rather than merged with it, so it
     * holds only the latest load.
     */
    List<AlbumTemplate> templates = new ArrayList<>();   // 相册模板列表

    // 模板加载监听器
    public interface OnDataLoadedListener {
        /**
         * Takes no arguments; the new rows are already in the adapter when it runs.
         */
        void onDataLoaded();
    }

    /**
     * 构造器
     *
     * @param categoryId 模板分类id
     * @param listener   模板加载监听器
     */
    public TemplateAdapter(int categoryId, OnDataLoadedListener listener) {
        this.categoryId = categoryId;
        this.listener = listener;
    }

    // 开始加载数据
    @Override
    public final void attach(FragmentManager fm, ViewGroup listContainer) {
        super.attach(fm, listContainer);
        loadTemplates(false);
    }

    // 加载数据
    public final void loadTemplates(final boolean isClear) {
        ContentApi contentApi = ApiClient.create(context, ContentApi.class);
        // No page number is sent, so every call makes the same request for this category.
        Call<ApiResult<PageResult<AlbumTemplate>>> call = contentApi.getTagsTemplateList(2, categoryId);
        call.enqueue(new Callback<ApiResult<PageResult<AlbumTemplate>>>() {
            @Override
            public void onResponse(Call<ApiResult<PageResult<AlbumTemplate>>> call, Response<ApiResult<PageResult<AlbumTemplate>>> response) {
                if (response.body() != null) {
                    if (response.body().code == 0) {
                        // 获取相册模板列表
                        List<AlbumTemplate> newTemplates = response.body().data.rows;
                        // Assigns the response's own list, the same object that addItems receives
                        // next.
                        templates = newTemplates;
                        // With isClear false, as from attach, clearItems is skipped, but addItems
                        // still gets true as its second argument.
                        if (isClear) {
                            clearItems();
                        }
                        addItems(newTemplates, true);
                        if (listener != null) {
                            // Runs only on success, so a listener waiting on it is never told of a
                            // failure.
                            listener.onDataLoaded();
                        }
                    }
                }
            }

            // A failure leaves the rows, templates and listener untouched.
            @Override
            public void onFailure(Call<ApiResult<PageResult<AlbumTemplate>>> call, Throwable throwable) {

            }
        });
    }

    @Override
    public final int getLayoutRes(int viewType) {
        return R.layout.list_item_template;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(int viewType, View itemView) {
        return new TemplateViewHolder(itemView);
    }

    @Override
    public final void bindViewHolder(int viewType, RecyclerView.ViewHolder holder, int position, int realPosition) {
        TemplateViewHolder viewHolder = (TemplateViewHolder) holder;
        final AlbumTemplate template = items.get(position);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the whole template object, together with its templateType.
                PhotoAlbumActivity.start(context, template.templateType, template, 1);
            }
        });
        GlideImageLoader.loadImageWithPlaceholder(context, viewHolder.coverImage, template.coverImgUrl, 0);
        // 相册模板标签
        String tagName = template.tagName;
        // A null or empty tag resets the padding and the cover background, because a recycled row
        // may still carry a previous tag's styling.
        if (TextUtils.isEmpty(tagName)) {
            viewHolder.coverImage.setPadding(0,0,0,0);
            viewHolder.coverImage.setBackground(null);
            ViewUtils.hide(viewHolder.tagText);
        } else {
            // A tag other than these three gets no cover background and the layout's tag
            // background, but still gets the padding and the visible tag text below.
            switch (tagName) {
                case "新品":
                    viewHolder.coverImage.setBackgroundResource(R.drawable.template_list_item_template_cover_image_new_background);
                    viewHolder.tagText.setBackgroundResource(R.drawable.tag_new_background);
                    break;
                case "人气":
                    viewHolder.coverImage.setBackgroundResource(R.drawable.template_list_item_template_cover_image_hot_background);
                    viewHolder.tagText.setBackgroundResource(R.drawable.tag_hot_background);
                    break;
                case "推荐":
                    viewHolder.coverImage.setBackgroundResource(R.drawable.template_list_item_template_cover_image_recommend_background);
                    viewHolder.tagText.setBackgroundResource(R.drawable.tag_recommend_background);
                    break;
                default:
                    viewHolder.coverImage.setBackground(null);
                    viewHolder.tagText.setBackgroundResource(R.drawable.tag_recommend_background);
                    break;
            }
            // 2dp, converted to pixels, insets the image inside its cover background.
            int padding = ViewUtils.dpToPx(context, 2.0F);
            viewHolder.coverImage.setPadding(padding, padding, padding, padding);
            viewHolder.tagText.setText(tagName);
            ViewUtils.show(viewHolder.tagText);
        }
        viewHolder.nameText.setText(template.name);
    }

    /**
     * Looks up the three child views of list_item_template once per row view.
     */
    final class TemplateViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage; // 封面图片
        TextView tagText;     // 标签
        TextView nameText;    // 模板名称

        TemplateViewHolder(@NonNull View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.template_list_item_template_cover_image);
            tagText = itemView.findViewById(R.id.template_list_item_template_tag);
            nameText = itemView.findViewById(R.id.template_list_item_template_name);
        }
    }
}
