/*
 * Hosts a music-selection list for one category and forwards playback control to it. onCreate
 * reads the current track and category id from the arguments. onCreateContent builds a
 * SelectMusicFragment with them, attaches it to the child fragment manager inside the container,
 * and binds it with load-more enabled and the list itself as footer listener. A loading indicator
 * is shown once the view exists and is hidden when the page request succeeds or fails.
 */
package com.weldalor.readmi.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.weldalor.readmi.host.list.ListParams;
import com.weldalor.readmi.model.AudioTrack;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.PageResult;
import com.weldalor.readmi.ui.fragment.userlist.BaseFragment;
import com.weldalor.readmi.ui.list.SelectMusicFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class MusicFragment extends BaseFragment {
    private AudioTrack currentMusic;
    /**
     * Null until onCreateContent runs; the public methods below do nothing while it is null.
     */
    private SelectMusicFragment presenter;

    private int categoryId;

    /**
     * Forwards the selection to the list only; the currentMusic field keeps the argument value and
     * is not updated here.
     */
    public final void setCurrentMusic(AudioTrack audioTrack) {
        if (this.presenter == null) return;
        this.presenter.setSelectedMusic(audioTrack);
    }

    public final void stopPlayback() {
        if (this.presenter == null) return;
        this.presenter.stopPlayback();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
            this.currentMusic = (AudioTrack) this.getArguments().getSerializable("current_music");
            this.categoryId = this.getArguments().getInt("category_id");
        }

    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Releases the list when the fragment leaves its host; it stays null-safe if content was
        // never created.
        if (this.presenter != null) {
            this.presenter.detach();
        }

    }

    @Override
    public final void onCreateContent(LayoutInflater inflater, ViewGroup container) {
        super.onCreateContent(inflater, container);
        // Both outcomes only hide the loading indicator; the response body is not read in this
        // fragment.
        this.presenter = new SelectMusicFragment(this.currentMusic, this.categoryId, new Callback<ApiResult<PageResult<AudioTrack>>>() {
            @Override
            public final void onFailure(Call<ApiResult<PageResult<AudioTrack>>> call, Throwable t) {
                MusicFragment.this.hideLoading();
            }

            @Override
            public final void onResponse(Call<ApiResult<PageResult<AudioTrack>>> call, Response<ApiResult<PageResult<AudioTrack>>> response) {
                MusicFragment.this.hideLoading();
            }
        });
        this.presenter.attach(this.getChildFragmentManager(), container);
        ListParams.ListParamsBuilder builder = new ListParams.ListParamsBuilder();
        builder.loadMoreEnabled = true;
        builder.footerListener = presenter;
        ListParams params = builder.build();
        this.presenter.bind(params);


    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading is shown here and hidden by either callback passed to the presenter.
        this.showLoading();
    }
}
