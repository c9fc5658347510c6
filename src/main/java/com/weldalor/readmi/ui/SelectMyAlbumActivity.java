package com.weldalor.readmi.ui;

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
import com.weldalor.readmi.api.AlbumApi;
import com.weldalor.readmi.core.PhotoUploader;
import com.weldalor.readmi.model.AlbumTemplate;
import com.weldalor.readmi.model.response.ApiResponse;
import com.weldalor.readmi.model.response.PageData;
import com.weldalor.readmi.model.response.UploadResponse;
import com.weldalor.readmi.network.ApiClient;
import com.weldalor.readmi.ui.base.BaseActivity;
import com.weldalor.readmi.ui.album2.OnCountChangedListener;
import com.weldalor.readmi.ui.album2.PhotoAlbumListAdapter;
import com.weldalor.readmi.util.NetworkUtil;
import com.weldalor.readmi.util.view.ToastUtils;
import com.weldalor.readmi.util.view.ViewUtils;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.gotev.uploadservice.k;
import net.gotev.uploadservice.s;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the user's albums. With none, an empty state lets photos be picked, uploaded and opened in
 * a randomly chosen template.
 */
public class SelectMyAlbumActivity extends BaseActivity implements OnCountChangedListener {

    private ConstraintLayout albumListContainer;
    private ConstraintLayout noDataContainer;
    private CardView noDataCardView;
    private ImageView noDataBackButton;

    private SmartRefreshLayout refreshLayout;

    /**
     * Set by the template request made when the empty-state card is tapped, and read after an
     * upload to pick a template.
     */
    List<AlbumTemplate> albums;

    @Override
    public final boolean hasBackButton() {
        return true;
    }

    @Override
    public final boolean shouldShowActionBar() {
        return true;
    }

    @Override
    public final boolean isLightStatusBar() {
        return true;
    }

    @Override
    public final boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    public final void onCountChanged(int count) {
        hideLoading();
        // Any positive count shows the list and refresh layout and hides the action bar. Zero or
        // less shows the empty state instead.
        if (count > 0) {
            setLightStatusBar();
            hideActionBar();
            setLightNavigationBar();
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
    public final void onCreateContent(LayoutInflater inflater, ViewGroup container) {
        super.onCreateContent(inflater, container);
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
                // The selector starts only after a successful response, so albums is already set
                // by the time an upload completes.
                ApiClient.create(context, AlbumApi.class)
                        .getTagsTemplateList(2)
                        .enqueue(new Callback<ApiResponse<PageData<AlbumTemplate>>>() {
                            @Override
                            public void onResponse(Call<ApiResponse<PageData<AlbumTemplate>>> call, Response<ApiResponse<PageData<AlbumTemplate>>> response) {
                                if (response.body() != null && response.body().code == 0) {
                                    PageData<AlbumTemplate> data = response.body().data;
                                    albums = data.list;
                                    com.brilanex.mediaselector.b_2.a_2 optionsBuilder = com.brilanex.mediaselector.b_2.a();
                                    optionsBuilder.d = getResources().getString(R.string.activity_photo_album_confirm_copy_writing);
                                    com.brilanex.mediaselector.b_2 options = optionsBuilder.a();
                                    com.brilanex.mediaselector.a_2 selector = com.brilanex.mediaselector.a_2.a(SelectMyAlbumActivity.this);
                                    selector.d = options;
                                    selector.a = 10;
                                    selector.a();
                                }
                            }

                            @Override
                            public void onFailure(Call<ApiResponse<PageData<AlbumTemplate>>> call, Throwable t) {
                            }
                        });
            }
        });
        if (!NetworkUtil.isConnected(context)) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10 with result code 5 is handled; every other result is ignored.
        if (requestCode == 10 && resultCode == 5) {
            ArrayList<com.brilanex.mediaselector.a.b_2> medias = data.getParcelableArrayListExtra("selected_items");
            // A missing or empty selection shows a toast instead of uploading.
            if (medias != null && medias.size() != 0) {
                List<String> paths = null;
                // Null entries are skipped. paths stays null until a non-null entry appears. If
                // none does, nothing is uploaded and no toast is shown.
                for (com.brilanex.mediaselector.a.b_2 media : medias) {
                    if (media != null) {
                        if (paths == null) {
                            paths = new ArrayList<>();
                        }
                        paths.add(media.c.a);
                    }
                }
                if (paths == null) {
                    return;
                }
                PhotoUploader.upload(context, "https://upload.example/api/photo/album/add_photo", paths, new s() {
                    @Override
                    public final void a() {
                        // A failed upload only shows a toast.
                        ToastUtils.showRes(SelectMyAlbumActivity.this.context, R.string.common_upload_photo_failed, new Object[0]);
                    }

                    @Override
                    public final void a(Context context, k serverResponse) {
                        // The server reply is parsed as JSON into UploadResponse. Anything other
                        // than code 0 is dropped silently.
                        UploadResponse response = new Gson().fromJson(serverResponse.a(), UploadResponse.class);
                        if (response != null && response.code == 0) {
                            ArrayList<String> photos = new ArrayList<>(response.data.list);
                            // Without any templates, the uploaded photos are not opened anywhere.
                            if (albums != null && albums.size() != 0) {
                                Random random = new Random();
                                AlbumTemplate template = albums.get(random.nextInt(albums.size()));
                                // Redraws until it gets a template whose type is not 2. albums
                                // must hold at least one such template for this loop to end.
                                while (template.type == 2) {
                                    random = new Random();
                                    template = albums.get(random.nextInt(albums.size()));
                                }
                                PhotoAlbumActivity.startWithPhotos(SelectMyAlbumActivity.this.context, template, photos);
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
                ToastUtils.show(context, "请至少选择一张照片", new Object[0]);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading stays up until onCountChanged hides it.
        showLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new adapter is built and attached on every resume. This activity is set as its count
        // listener before attaching.
        PhotoAlbumListAdapter photoAlbumListAdapter = new PhotoAlbumListAdapter(this);
        photoAlbumListAdapter.countListener = this;
        photoAlbumListAdapter.onAttach(getSupportFragmentManager(), albumListContainer);
        refreshLayout = findViewById(R.id.activity_select_my_photo_album_swipe_refresh);
        refreshLayout.d(false);
        refreshLayout.a(new ClassicsFooter(context));
        refreshLayout.a(photoAlbumListAdapter);
    }
}
