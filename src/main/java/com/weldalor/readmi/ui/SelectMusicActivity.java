/*
 * Lets the user pick an Audio from categories loaded from the server and returns it to the calling
 * activity. onCreate requests the audio categories through TemplateApi. On success, it builds one
 * CategoryListFragment for each non-null category, giving it the category id and this activity as
 * its on_select_listener, and passes it as a TabItem to setContentListener. When a fragment
 * reports a choice through onSelect, the Audio goes into a result intent and the screen finishes.
 */
package com.weldalor.readmi.ui;

import android.content.Intent;
import android.os.Bundle;

import b.b_2;
import b.d;
import b.r;

import com.weldalor.readmi.api.TemplateApi;
import com.weldalor.readmi.helper.ResultCallback;
import com.weldalor.readmi.model.Audio;
import com.weldalor.readmi.model.AudioCategory;
import com.weldalor.readmi.model.dto.MessageEnvelope;
import com.weldalor.readmi.model.dto.PagedList;
import com.weldalor.readmi.net.ApiFactory;
import com.weldalor.readmi.k.panel.ViewParams;
import com.weldalor.readmi.tab.TabItem;
import com.weldalor.readmi.tab.TopTabFragment;
import com.weldalor.readmi.ui.album.CategoryListFragment;
import com.weldalor.readmi.ui.base.BaseActivity;
import com.weldalor.readmi.ui.dialog.ReadmiDialogFragment;
import com.weldalor.readmi.util.toast.ToastUtils;

import java.util.List;

public class SelectMusicActivity extends BaseActivity implements ResultCallback {
    @Override
    public final void onSelect(Object data) {
        // Expects an Audio, and any other object would throw ClassCastException here.
        Audio selectedMusic = (Audio) data;

        Intent intent = new Intent();
        intent.putExtra("music", selectedMusic);

        // Uses result code 12 rather than RESULT_OK, so the caller has to check for 12 before
        // reading the music extra.
        setResult(12, intent);
        finish();
    }

    @Override
    public final boolean isHomeEnabled() {
        return true;
    }

    @Override
    public final boolean shouldHideActionBar() {
        return true;
    }

    @Override
    public final boolean hasTitleBar() {
        return false;
    }

    /**
     * Supplies a ReadmiDialogFragment wherever the base class asks for its TopTabFragment.
     */
    @Override
    public final TopTabFragment createContentPresenter() {
        return new ReadmiDialogFragment();
    }

    @Override
    public final ViewParams createContentConfig() {
        return super.createContentConfig();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The categories are fetched again every time onCreate runs, including when the activity
        // is recreated.
        TemplateApi templateApi =
                ApiFactory.createService(context, TemplateApi.class);
        templateApi.getAudioCategories().a(new d<MessageEnvelope<PagedList<AudioCategory>>>() {
            @Override
            public final void a(b_2<MessageEnvelope<PagedList<AudioCategory>>> call, r<MessageEnvelope<PagedList<AudioCategory>>> response) {
                // A missing body, a non-zero code, a null data field or an empty list leaves the
                // screen with no tabs. A network failure shows a toast and closes the screen.
                if (response.b_4 == null || response.b_4.code != 0) {
                    return;
                }

                PagedList<AudioCategory> pagedList = response.b_4.data;
                if (pagedList == null) {
                    return;
                }

                List<AudioCategory> audiotypes = pagedList.list;
                if (audiotypes == null || audiotypes.size() == 0) {
                    return;
                }

                // Null entries are skipped, so there can be fewer tabs than list entries. For
                // example, three categories with one null give two tabs.
                for (AudioCategory category : audiotypes) {
                    if (category == null) {
                        continue;
                    }

                    CategoryListFragment fragment = new CategoryListFragment();
                    Bundle args = new Bundle();
                    // Each fragment gets its own Bundle holding its category id and this activity,
                    // so a choice made in any tab reaches onSelect above.
                    args.putInt("category_id", category.audioCategoryId);
                    args.putSerializable("on_select_listener", SelectMusicActivity.this);
                    fragment.setArguments(args);
                    TabItem.Builder builder = new TabItem.Builder();
                    builder.title = category.name;
                    builder.fragment = fragment;
                    setContentListener(builder.build());
                }
            }

            @Override
            public final void a(b_2<MessageEnvelope<PagedList<AudioCategory>>> call, Throwable t) {
                ToastUtils.showToast(SelectMusicActivity.this, "网络连接失败，请稍后重试");
                finish();
            }
        });
    }
}
