/*
 * Shows the user's photo albums, or an empty-state panel when there are none, and lets the user
 * pick photos, upload them and open them in a photo album screen. onCreate shows a loading
 * indicator, onResume attaches a fresh album list, and the list reports its size back through
 * onCount, which hides the indicator and swaps between list and empty panel. Tapping the
 * empty-state card fetches album templates into the albums field and then launches a media picker
 * with request code 10. The picked paths are uploaded in onActivityResult, and on a code 0 reply
 * PhotoAlbumActivity opens with a random template taken from albums, so nothing opens unless that
 * fetch succeeded first.
 */
package com.weldalor.readmi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.weldalor.readmi.R;
import com.weldalor.readmi.api.ContentApi;
import com.weldalor.readmi.model.AlbumTemplate;
import com.weldalor.readmi.model.AlbumPhoto;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.PageResult;
import com.weldalor.readmi.api.model.AlbumDetailResponse;
import com.weldalor.readmi.connectivity.ApiClient;
import com.weldalor.readmi.photo.PhotoUploader;
import com.weldalor.readmi.ui.activity.base.BaseActivity;
import com.weldalor.readmi.ui.list.CountListener;
import com.weldalor.readmi.ui.list.MyPhotoAlbumFragment;
import com.weldalor.readmi.util.NetworkUtils;
import com.weldalor.readmi.toast.ToastHelper;
import com.weldalor.readmi.util.ViewUtils;
import com.google.gson.Gson;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.gotev.uploadservice.k;
import net.gotev.uploadservice.s;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectMyAlbumActivity extends BaseActivity implements CountListener {

    private ConstraintLayout albumListContainer;
    private ConstraintLayout noDataContainer;
    private CardView noDataCardView;
    private ImageView noDataBackButton;

    private SmartRefreshLayout refreshLayout;

    /**
     * Templates from the last successful fetch in the empty-state click handler; stays null until
     * then and is read by the upload reply to choose a template.
     */
    List<AlbumTemplate> albums;

    @Override
    public final boolean shouldShowBackButton() {
        return true;
    }

    @Override
    public final boolean isGestureEnabled() {
        return true;
    }

    /**
     * Called by the album list with its item count. Any count above zero shows the list and
     * refresh layout, hides the empty panel and restyles the status bar, action bar and navigation
     * bar; zero or a negative count shows only the empty panel.
     */
    @Override
    public final void onCount(int count) {
        hideLoading();
        if (count > 0) {
            setLightStatusBar();
            if (getSupportActionBar() != null) getSupportActionBar().hide();
            setNavigationBarStyle();
            ViewUtils.show(refreshLayout);
            ViewUtils.show(albumListContainer);
            ViewUtils.hide(noDataContainer);
        } else {
            ViewUtils.show(noDataContainer);
            ViewUtils.hide(albumListContainer);
            ViewUtils.hide(refreshLayout);
        }
    }

    @Override
    public final void initContent(LayoutInflater inflater, ViewGroup container) {
        super.initContent(inflater, container);
        // With attachToRoot true, inflate returns the container itself, so the lookups on view
        // search the whole container.
        View view = inflater.inflate(R.layout.activity_select_my_album, container, true);
        albumListContainer = view.findViewById(R.id.activity_select_my_photo_album_list_container);
        noDataContainer = findViewById(R.id.select_my_album_no_data_container);
        noDataBackButton = view.findViewById(R.id.select_my_album_no_data_back);
        noDataBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                SelectMyAlbumActivity.this.finish();
            }
        });
        noDataCardView = view.findViewById(R.id.select_my_album_no_data_cardview);
        noDataCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap fetches templates again; only a successful reply stores them and opens
                // the picker.
                ApiClient.create(SelectMyAlbumActivity.this, ContentApi.class)
                        .getTagsTemplateList(2)
                        .enqueue(new Callback<ApiResult<PageResult<AlbumTemplate>>>() {
                            @Override
                            public void onResponse(Call<ApiResult<PageResult<AlbumTemplate>>> call, Response<ApiResult<PageResult<AlbumTemplate>>> response) {
                                // A missing body or any code other than 0 is ignored with no
                                // message, and albums keeps its old value.
                                if (response.body() != null && response.body().code == 0) {
                                    PageResult<AlbumTemplate> data = response.body().data;
                                    albums = data.rows;
                                    // The picker gets a custom confirm label and request code 10,
                                    // which onActivityResult checks before handling the result.
                                    com.brilanex.mediaselector.MediaSelector.Builder optionsBuilder = com.brilanex.mediaselector.MediaSelector.builder();
                                    optionsBuilder.confirmText = getResources().getString(R.string.activity_photo_album_confirm_copy_writing);
                                    com.brilanex.mediaselector.MediaSelector options = optionsBuilder.build();
                                    com.brilanex.mediaselector.MediaLauncher selector = com.brilanex.mediaselector.MediaLauncher.getInstance(SelectMyAlbumActivity.this);
                                    selector.selector = options;
                                    selector.requestCode = 10;
                                    selector.launch();
                                }
                            }

                            @Override
                            public void onFailure(Call<ApiResult<PageResult<AlbumTemplate>>> call, Throwable t) {
                                ToastHelper.show(SelectMyAlbumActivity.this, "网络连接失败，请稍后重试");
                            }
                        });
            }
        });
        if (!NetworkUtils.isConnected(this)) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handled only for request code 10 from the picker launch and result code 5;
        // anything else is ignored.
        if (requestCode == 10 && resultCode == 5) {
            ArrayList<com.brilanex.mediaselector.model.MediaItem> medias = data.getParcelableArrayListExtra("selected_items");
            if (medias != null && medias.size() != 0) {
                // The list is created lazily and null items are skipped, so a selection of [null,
                // m1] uploads only m1's parent path, while an all-null selection returns with no
                // upload and no message.
                List<String> paths = null;
                for (com.brilanex.mediaselector.model.MediaItem media : medias) {
                    if (media != null) {
                        if (paths == null) {
                            paths = new ArrayList<>();
                        }
                        paths.add(media.parentItem.path);
                    }
                }
                if (paths == null) {
                    return;
                }
                // The upload URL is the client base URL with the photo-add path appended.
                PhotoUploader.uploadPhotos(this, ApiClient.baseUrl(this) + "api/photo/app/add_photo", paths, new s() {
                    @Override
                    public final void a() {
                        // Shows the upload-failed toast.
                        ToastHelper.showRes(SelectMyAlbumActivity.this, R.string.common_upload_photo_failed);
                    }

                    @Override
                    public final void a(Context context, k serverResponse) {
                        // The server reply is parsed as JSON into AlbumDetailResponse. Anything other
                        // than code 0 is dropped silently.
                        AlbumDetailResponse response = new Gson().fromJson(serverResponse.a(), AlbumDetailResponse.class);
                        if (response != null && response.code == 0) {
                            // The reply's photo list is copied into an ArrayList before it is
                            // handed to PhotoAlbumActivity.start.
                            ArrayList<AlbumPhoto> photos = new ArrayList<>(response.data.photoList);
                            // If templates were never fetched, or the fetch returned none, the
                            // upload reply opens nothing.
                            if (albums != null && albums.size() != 0) {
                                // Checking first for at least one template whose type is not 2
                                // guarantees the random retry loop below can stop; without it, a
                                // list where every type is 2 would loop forever.
                                boolean hasOtherType = false;
                                for (AlbumTemplate candidate : albums) {
                                    if (candidate.templateType != 2) {
                                        hasOtherType = true;
                                        break;
                                    }
                                }
                                if (!hasOtherType) {
                                    return;
                                }
                                // Templates of type 2 are redrawn until another type comes up. For
                                // types [2, 1, 3], each pick has a 2-in-3 chance of landing on 1
                                // or 3, so the loop usually ends within a few draws.
                                Random random = new Random();
                                AlbumTemplate template = albums.get(random.nextInt(albums.size()));
                                while (template.templateType == 2) {
                                    random = new Random();
                                    template = albums.get(random.nextInt(albums.size()));
                                }
                                PhotoAlbumActivity.start(SelectMyAlbumActivity.this, template.templateType, photos);
                                if (albumListContainer != null) {
                                    albumListContainer.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                        }
                                    }, 1000L);
                                }
                            }
                        }
                    }

                    @Override
                    public final void b() {

                    }
                });
            } else {
                // Shows a toast asking for at least one photo when the picker returns a null or
                // empty list.
                ToastHelper.show(this, "请至少选择一张照片");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading stays up until onCount hides it.
        showLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new list is built and attached on every resume. This activity is set as its count
        // listener before attaching.
        MyPhotoAlbumFragment photoAlbumListAdapter = new MyPhotoAlbumFragment(this);
        photoAlbumListAdapter.listener = this;
        photoAlbumListAdapter.attach(getSupportFragmentManager(), albumListContainer);
        // The refresh layout is looked up again on each resume. Pull-to-refresh is turned off, so
        // only load-more remains, and it is handled by the newly attached list.
        refreshLayout = findViewById(R.id.activity_select_my_photo_album_swipe_refresh);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnLoadMoreListener(photoAlbumListAdapter);
    }
}
