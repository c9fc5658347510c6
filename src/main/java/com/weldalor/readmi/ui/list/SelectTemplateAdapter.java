/*
 * Shows a paged list of album templates for one category and sort order, and lets the user pick
 * one of them. attach resets page to 1 and loads the first page, and each onLoadMore loads the
 * next page of 20 through ContentApi. loadTemplates passes the rows that arrive to addItems, and
 * lowers page again when a load-more request fails. bindViewHolder marks the row whose templateId
 * matches selectedTemplate. A click reports the template to listener, broadcasts it locally and
 * makes it the new selection, which rebinds the list. Each response and failure is also passed on
 * to the caller's loadCallback.
 */
package com.weldalor.readmi.ui.list;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldalor.readmi.R;
import com.weldalor.readmi.api.ContentApi;
import com.weldalor.readmi.common.GlideImageLoader;
import com.weldalor.readmi.connectivity.ApiClient;
import com.weldalor.readmi.host.list.ListHost;
import com.weldalor.readmi.listener.ResultCallback;
import com.weldalor.readmi.model.AlbumTemplate;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.PageResult;
import com.weldalor.readmi.util.ViewUtils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

/**
 * 选择模板适配器
 */
public final class SelectTemplateAdapter extends ListHost<AlbumTemplate, RecyclerView.ViewHolder> implements OnLoadMoreListener {

    /**
     * Starts at 1 and is raised by onLoadMore before each further request; a failed request
     * lowers it again. attach sets it back to 1.
     */
    private int page = 1;     // 页码
    /**
     * Sent with every template request and fixed at construction; nothing in the adapter changes
     * it.
     */
    private int categoryId;   // 分类id
    /**
     * Sent with every template request and fixed at construction, like categoryId.
     */
    private int sortType;     // 排序方式
    /**
     * Optional and may be null. It runs after the adapter has already added rows or adjusted page
     * for the same response or failure.
     */
    private Callback<ApiResult<PageResult<AlbumTemplate>>> loadCallback;  // 回调函数
    /**
     * Optional and may be null. It gets the clicked template before the local broadcast and before
     * setSelected moves the mask.
     */
    ResultCallback<AlbumTemplate> listener;  // 回调监听器
    /**
     * Compared by templateId in bindViewHolder to decide which row shows the mask. Null means no
     * row matches.
     */
    AlbumTemplate selectedTemplate;        // 相册模板
    /**
     * When false, bindViewHolder leaves each template's selected flag as it is, and a click on
     * the current template is not ignored.
     */
    boolean selectable;       // 是否标记选中项

    /**
     * 构造器
     *
     * @param categoryId 分类id
     * @param sortType   排序方式
     * @param listener   回调监听器
     * @param callback   回调函数
     */
    public SelectTemplateAdapter(AlbumTemplate selectedTemplate, int categoryId, int sortType, ResultCallback<AlbumTemplate> listener, boolean selectable, Callback<ApiResult<PageResult<AlbumTemplate>>> callback) {
        // May be null, and then no row shows the mask until a click or a setSelected call supplies
        // a template.
        this.selectedTemplate = selectedTemplate;
        this.categoryId = categoryId;
        this.sortType = sortType;
        this.listener = listener;
        this.selectable = selectable;
        this.loadCallback = callback;
    }

    // 更新选中模板
    public final void setSelected(AlbumTemplate albumTemplate) {
        // A null argument is ignored, so setSelected cannot clear the selection; the previous
        // template stays marked.
        if (albumTemplate == null) {
            return;
        }
        this.selectedTemplate = albumTemplate;
        // Rebinding moves the mask: when selectable is true, bindViewHolder recomputes each
        // template's selected flag from the new selectedTemplate.
        notifyDataChanged();
    }

    // 重新加载数据
    @Override
    public final void attach(FragmentManager fm, ViewGroup listContainer) {
        super.attach(fm, listContainer);
        // page is set back to 1 here because the list is reset.
        page = 1;
        // isReset true goes to addItems as its second argument, and it also keeps a failed first
        // load from changing page.
        loadTemplates(sortType, categoryId, page, true);
    }

    // 加载数据
    @Override
    public final void onLoadMore(RefreshLayout refreshLayout) {
        // page is raised before the request so the callback can compare against it. If request 3
        // fails while page is still 3, page drops back to 2, and the next pull asks for 3 again.
        page = page + 1;
        loadTemplates(sortType, categoryId, page, false);
        // The footer stops spinning so that a later pull loads the next page; rows are added on arrival.
        refreshLayout.finishLoadMore();
    }

    // 请求获取数据
    private void loadTemplates(int sortType, int categoryId, final int page, final boolean isReset) {
        ContentApi contentApi = ApiClient.create(context, ContentApi.class);
        // Asks for 20 rows per page; page numbers start at 1.
        Call<ApiResult<PageResult<AlbumTemplate>>> call = contentApi.getTemplateList(page, 20, sortType, categoryId);
        call.enqueue(new Callback<ApiResult<PageResult<AlbumTemplate>>>() {
            @Override
            public void onResponse(Call<ApiResult<PageResult<AlbumTemplate>>> call, Response<ApiResult<PageResult<AlbumTemplate>>> response) {
                // Rows are added only for a non-null body with code 0; otherwise a load-more page
                // number steps back. loadCallback below is told of every response either way.
                if (response.body() != null && response.body().code == 0) {
                    List<AlbumTemplate> templates = response.body().data.rows;
                    addItems(templates, isReset);
                } else if (!isReset && SelectTemplateAdapter.this.page == page) {
                    SelectTemplateAdapter.this.page--;
                }
                // Runs after addItems or the rollback, so the adapter's rows and page already
                // reflect this response when loadCallback sees it.
                if (loadCallback != null) {
                    loadCallback.onResponse(call, response);
                }
            }

            @Override
            public void onFailure(Call<ApiResult<PageResult<AlbumTemplate>>> call, Throwable throwable) {
                // Same rollback rule as for a rejected response; a failed reset leaves page at 1.
                if (!isReset && SelectTemplateAdapter.this.page == page) {
                    SelectTemplateAdapter.this.page--;
                }
                if (loadCallback != null) {
                    loadCallback.onFailure(call, throwable);
                }
            }
        });
    }

    @Override
    public final int getLayoutRes(int viewType) {
        return R.layout.list_item_select_template;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(int viewType, View itemView) {
        return new SelectTemplateViewHolder(itemView);
    }

    @Override
    public final void bindViewHolder(int viewType, RecyclerView.ViewHolder holder, final int position, int realPosition) {
        SelectTemplateViewHolder viewHolder = (SelectTemplateViewHolder) holder;
        final AlbumTemplate template = items.get(position);
        // Each bind rewrites the flag from a templateId comparison, so at most the matching rows
        // show the mask, and a flag set elsewhere is overwritten.
        if (selectable) {
            if (selectedTemplate != null && selectedTemplate.templateId == template.templateId) {
                template.selected = true;
            } else {
                template.selected = false;
            }
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click guard compares htmlUrl, while binding compares templateId. When
                // selectable is true, clicking the template that is already selected does nothing
                // at all.
                if (selectable && selectedTemplate != null && selectedTemplate.htmlUrl.equals(template.htmlUrl)) {
                    return;
                }
                if (listener != null) {
                    listener.onResult(template);
                }
                // LocalBroadcastManager delivers only to receivers registered in this app's
                // process for this action. putExtra accepts the template because AlbumTemplate is
                // Parcelable or Serializable.
                Intent intent = new Intent("android.intent.action.SELECT_TEMPLATE");
                intent.putExtra("selected_template", template);
                LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(intent);
                setSelected(template);
            }
        });
        GlideImageLoader.loadImageWithPlaceholder(context, viewHolder.coverImage, template.coverImgUrl, 0);
        // Both branches run on every bind because rows are recycled, so a reused row cannot keep
        // another template's mask.
        if (template.selected) {
            ViewUtils.show(viewHolder.selectedMask);
        } else {
            ViewUtils.hide(viewHolder.selectedMask);
        }
        viewHolder.nameText.setText(template.name);
        String tagName = template.tagName;
        // A null or empty tag clears the padding and the cover background, because a recycled row
        // may still carry the styling of an earlier tag.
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
                    viewHolder.tagText.setBackgroundResource(R.drawable.tag_new_background);
                    break;
            }
            // 4dp is converted to pixels, and the padding insets the image so the cover background
            // shows around it.
            int padding = ViewUtils.dpToPx(context, 4.0F);
            viewHolder.coverImage.setPadding(padding, padding, padding, padding);
            viewHolder.tagText.setText(tagName);
            ViewUtils.show(viewHolder.tagText);
        }
    }

    /**
     * Looks up the four child views of list_item_select_template once per row view, so
     * bindViewHolder does no view lookups.
     */
    final class SelectTemplateViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;   // 封面
        ImageView selectedMask; // 选中遮罩
        TextView nameText;      // 模板名称
        TextView tagText;       // 标签

        SelectTemplateViewHolder(@NonNull View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.select_template_list_item_cover_image);
            selectedMask = itemView.findViewById(R.id.select_template_list_item_selected_mask_layer);
            nameText = itemView.findViewById(R.id.select_template_list_item_name);
            tagText = itemView.findViewById(R.id.select_template_list_item_tag);
        }
    }
}
