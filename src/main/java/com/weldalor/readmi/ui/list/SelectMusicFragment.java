/*
 * Loads one category's audio tracks, 20 per request, from ContentApi.getAudioList, adds them to
 * the items held by ListHost and forwards every response or failure to the callback given to the
 * constructor. Tapping a row either toggles the track already in focus or starts a new preview in
 * a shared MediaPlayer. The track matching selectedMusic is instead driven by PLAY_MUSIC and
 * PAUSE_MUSIC local broadcasts while autoPlay holds. Instances coordinate through a STOP_MUSIC
 * broadcast tagged with the sender's toString, so the others stop their player and clear their row
 * flags. attach registers that receiver and requests the first page; detach releases the player
 * and unregisters it.
 */
package com.weldalor.readmi.ui.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.media.MediaPlayer;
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
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.PageResult;
import com.weldalor.readmi.common.GlideImageLoader;
import com.weldalor.readmi.connectivity.ApiClient;
import com.weldalor.readmi.host.list.ListHost;
import com.weldalor.readmi.model.AudioTrack;
import com.weldalor.readmi.module.analytics.Analytics;
import com.weldalor.readmi.util.ViewUtils;
import com.weldalor.readmi.widget.ShadowLayout;
import com.google.android.material.button.MaterialButton;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * List of audio tracks for picking background music, with preview playback inside each row. Row
 * state lives in four AudioTrack flags. selected shows the confirm button. playing chooses the
 * pause icon, meaning playback is running. preselected marks the track that matches
 * selectedMusic. userToggled records that the user has toggled that track, so binding no longer
 * forces it to play.
 */
public final class SelectMusicFragment extends ListHost<AudioTrack, RecyclerView.ViewHolder> implements OnLoadMoreListener {

    /**
     * Last requested page; onLoadMore pre-increments it, and it steps back only when the failing
     * response belongs to the current value.
     */
    private int page = 1;

    /**
     * While true, the track matching selectedMusic is forced into the playing state at bind and
     * toggled by broadcast; the first tap that starts another track clears it, and
     * setSelectedMusic sets it again.
     */
    boolean autoPlay = true;

    /**
     * Compared only by audioId, so a different object carrying the same id still counts as the
     * selected track.
     */
    AudioTrack selectedMusic;
    /**
     * Row whose flags are cleared when another track starts, a selection replaces it or another
     * instance broadcasts STOP_MUSIC.
     */
    AudioTrack playingMusic;

    /**
     * Created on the first tap that starts a new track and reused afterwards; detach releases it
     * and sets it to null.
     */
    MediaPlayer mediaPlayer;

    private int categoryId;
    /**
     * Receives each response or failure after the list has been updated for it.
     */
    private Callback<ApiResult<PageResult<AudioTrack>>> pageCallback;

    private StopMusicReceiver stopReceiver;

    public SelectMusicFragment(AudioTrack selectedMusic,
                               int categoryId,
                               Callback<ApiResult<PageResult<AudioTrack>>> callback) {
        this.selectedMusic = selectedMusic;
        this.categoryId = categoryId;
        this.pageCallback = callback;
    }

    /**
     * A null argument is ignored; clearing the old row's flags and restoring autoPlay lets the
     * next bind show the new selection as playing through the check in bindViewHolder.
     */
    public final void setSelectedMusic(AudioTrack selectedMusic) {
        if (selectedMusic == null) {
            return;
        }
        this.selectedMusic = selectedMusic;

        if (playingMusic != null) {
            playingMusic.selected = false;
            playingMusic.playing = false;
            playingMusic.userToggled = false;
            playingMusic.preselected = false;
        }
        autoPlay = true;
        notifyDataChanged();
    }

    @Override
    public final void attach(FragmentManager fragmentManager, ViewGroup container) {
        super.attach(fragmentManager, container);
        // Resetting here makes a re-attached instance start again from the first page.
        page = 1;
        loadMusicList(categoryId, page, true);

        stopReceiver = new StopMusicReceiver();
        // Registered with LocalBroadcastManager, so only broadcasts sent in this app through that
        // manager reach it.
        LocalBroadcastManager.getInstance(context).registerReceiver(
                stopReceiver, new IntentFilter("android.intent.action.STOP_MUSIC"));
    }

    @Override
    public final void detach() {
        super.detach();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulling after release makes the next new-track tap build a fresh player.
            mediaPlayer = null;
        }
        // The receiver field is set only in attach, so it is null only if attach never ran.
        if (stopReceiver == null) {
            return;
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(stopReceiver);
    }

    @Override
    public final void onLoadMore(RefreshLayout refreshLayout) {
        // The page counter moves forward before the request is made, and steps back if that
        // request fails.
        loadMusicList(categoryId, ++page, false);
        // The footer stops here so that a later pull loads the next page; rows are added on arrival.
        refreshLayout.finishLoadMore();
    }

    /**
     * stop followed by reset returns the player to its idle state, where setDataSource may be
     * called for the next track.
     */
    public final void stopPlayback() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.stop();
        mediaPlayer.reset();
    }

    /**
     * The page size is fixed at 20 regardless of the refresh flag.
     */
    private void loadMusicList(int categoryId, int page, final boolean refresh) {
        ApiClient
                .create(context, ContentApi.class)
                .getAudioList(page, 20, categoryId)
                .enqueue(new Callback<ApiResult<PageResult<AudioTrack>>>() {
                    @Override
                    public final void onResponse(Call<ApiResult<PageResult<AudioTrack>>> call,
                                        Response<ApiResult<PageResult<AudioTrack>>> response) {
                        ApiResult<PageResult<AudioTrack>> body = response.body();
                        if (body != null && body.code == 0) {
                            PageResult<AudioTrack> c = body.data;
                            // A code 0 response with no data leaves the list unchanged yet still
                            // reaches pageCallback.
                            if (c != null) {
                                addItems(c.rows, refresh);
                            }
                        } else if (!refresh && SelectMusicFragment.this.page == page) {
                            SelectMusicFragment.this.page--;
                        }
                        // The callback sees every response, including non-zero codes, after the
                        // list work above.
                        if (pageCallback != null) {
                            pageCallback.onResponse(call, response);
                        }
                    }

                    @Override
                    public final void onFailure(Call<ApiResult<PageResult<AudioTrack>>> call,
                                        Throwable t) {
                        if (!refresh && SelectMusicFragment.this.page == page) {
                            SelectMusicFragment.this.page--;
                        }
                        if (pageCallback != null) {
                            pageCallback.onFailure(call, t);
                        }
                    }
                });
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(int viewType, View view) {
        return new MusicViewHolder(view);
    }

    @Override
    public final int getLayoutRes(int viewType) {
        return R.layout.list_item_select_music;
    }

    @Override
    public final void bindViewHolder(int viewType, RecyclerView.ViewHolder viewHolder, int position,
                                     int gravity) {
        final MusicViewHolder vh = (MusicViewHolder) viewHolder;
        final AudioTrack track = items.get(position);

        // Binding marks the preselected track as playing (pause icon) until the user toggles it
        // (userToggled) or autoPlay is cleared. This is how the list shows playback that was
        // started elsewhere.
        if (selectedMusic != null
                && selectedMusic.audioId == track.audioId && !track.userToggled
                && autoPlay) {
            track.preselected = true;
            track.playing = true;
            playingMusic = track;
        }

        vh.itemView.setOnClickListener(v -> {
            // Other list instances stop their own preview playback on this broadcast.
            Intent stopIntent = new Intent("android.intent.action.STOP_MUSIC");
            stopIntent.putExtra("instance_name", SelectMusicFragment.this.toString());
            LocalBroadcastManager.getInstance(context).sendBroadcast(stopIntent);

            // samePlayingMusic means the tapped row is the one this instance last started or
            // forced playing; sameSelectedMusic holds only while autoPlay is still set.
            boolean samePlayingMusic = playingMusic != null && playingMusic.audioId == track.audioId;
            boolean sameSelectedMusic = selectedMusic != null
                    && selectedMusic.audioId == track.audioId
                    && autoPlay;

            // Toggle branch: the selected track is paused and resumed by broadcast, any other
            // track through the local player.
            if (samePlayingMusic || sameSelectedMusic) {
                if (!track.playing) {
                    if (sameSelectedMusic) {
                        Intent intent = new Intent("android.intent.action.PLAY_MUSIC");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    } else if (mediaPlayer != null) {
                        // Resumes a preview that was paused earlier in this branch.
                        mediaPlayer.start();
                    }
                    track.playing = true;
                } else {
                    if (sameSelectedMusic) {
                        Intent intent = new Intent("android.intent.action.PAUSE_MUSIC");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    } else {
                        if (mediaPlayer != null) {
                            mediaPlayer.pause();
                        }
                    }
                    track.playing = false;
                }
                // Marks the track as toggled by the user, so the next bind does not force
                // playing back to true.
                track.userToggled = true;
            } else {
                // New-track branch: PAUSE_MUSIC goes out first, so broadcast-driven playback of
                // the selected track halts before the preview starts.
                Intent intent = new Intent("android.intent.action.PAUSE_MUSIC");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                if (playingMusic != null) {
                    playingMusic.selected = false;
                    playingMusic.playing = false;
                    playingMusic.userToggled = false;
                    playingMusic.preselected = false;
                    // Resetting the player here lets setDataSource below accept the new track.
                    stopPlayback();
                }

                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                // Exceptions from loading the source are only printed, and the row is still marked
                // playing and selected below.
                try {
                    mediaPlayer.setDataSource(track.audioUrl);
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnPreparedListener(MediaPlayer::start);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                track.playing = true;
                track.selected = true;
                playingMusic = track;

                // The old selection's flags are cleared only when it is a different track, so its
                // row loses the focus icon and bold name.
                if (selectedMusic != null
                        && selectedMusic.audioId != track.audioId) {
                    selectedMusic.playing = false;
                    selectedMusic.selected = false;
                    selectedMusic.preselected = false;
                    selectedMusic.userToggled = false;
                }
                // Clearing autoPlay stops bind from re-forcing the selected track to playing, and
                // later taps on it use the local player.
                if (autoPlay) {
                    autoPlay = false;
                }
            }
            // Rebinding all rows makes icons, bold names and the confirm button follow the changed
            // flags.
            notifyDataChanged();
        });

        // Pause icon when playing, play icon otherwise. The focus variants are used for selected
        // or preselected rows.
        if (track.selected || track.preselected) {
            if (track.playing) {
                GlideImageLoader.loadImageResource(context, vh.coverImage,
                        R.mipmap.select_music_list_item_focus_status_pause);
            } else {
                GlideImageLoader.loadImageResource(context, vh.coverImage,
                        R.mipmap.select_music_list_item_focus_status_play);
            }
        } else {
            GlideImageLoader.loadImageResource(context, vh.coverImage,
                    R.mipmap.select_music_list_item_normal_status_play);
        }

        if (track.selected || track.preselected) {
            vh.nameText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            vh.nameText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        vh.nameText.setText(track.name);
        vh.artistText.setText(track.artist);

        // A null or empty tagName hides the tag; any other value shows it.
        if (!TextUtils.isEmpty(track.tagName)) {
            ViewUtils.show(vh.tagText);
            vh.tagText.setText(track.tagName);

            // The three listed tag texts pick their background; any other gets the layout's
            // default.
            switch (track.tagName) {
                case "新":
                    vh.tagText.setBackgroundResource(R.drawable.tag_new_background);
                    break;
                case "荐":
                    vh.tagText.setBackgroundResource(R.drawable.tag_recommend_background);
                    break;
                case "火":
                    vh.tagText.setBackgroundResource(R.drawable.tag_hot_background);
                    break;
                default:
                    vh.tagText.setBackgroundResource(R.drawable.tag_hot_background);
                    break;
            }
        } else {
            ViewUtils.hide(vh.tagText);
        }

        // Only a row marked selected by a tap shows the confirm button; preselected alone does
        // not.
        if (!track.selected) {
            ViewUtils.hide(vh.confirmContainer);
        } else {
            ViewUtils.show(vh.confirmContainer);
            vh.confirmButton.setOnClickListener((v) -> {
                Intent intent = new Intent("android.intent.action.SELECT_MUSIC");
                // putExtra with the track compiles only because AudioTrack is Parcelable or
                // Serializable.
                intent.putExtra("selected_music", track);
                LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(intent);
                // Clearing selected before setSelectedMusic hides the confirm button on the rebind
                // that setSelectedMusic triggers, and the confirmed track becomes the new
                // preselected one.
                track.selected = false;
                setSelectedMusic(track);
                stopPlayback();

                Analytics.trackEvent(context, "photoAlbumPageSelectMusicConfirmClicked");
            });
        }
    }

    /**
     * Inner holder that looks up each row view by id once per inflated row.
     */
    final class MusicViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        TextView nameText;
        TextView artistText;

        TextView tagText;

        ShadowLayout confirmContainer;
        MaterialButton confirmButton;

        MusicViewHolder(@NonNull View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.select_music_list_item_play_control);
            nameText = itemView.findViewById(R.id.select_music_list_item_name);
            artistText = itemView.findViewById(R.id.select_music_list_item_artist);
            tagText = itemView.findViewById(R.id.select_music_list_item_tag);
            confirmContainer = itemView.findViewById(R.id.select_music_list_item_confirm_container);
            confirmButton = itemView.findViewById(R.id.select_music_list_item_confirm);
        }
    }

    // Stops local playback when another instance starts playing.
    final class StopMusicReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Instances are told apart by toString, so a broadcast this instance sent itself is
            // ignored.
            String instanceName = intent.getStringExtra("instance_name");

            if (SelectMusicFragment.this.toString().equals(instanceName)) {
                return;
            }
            stopPlayback();

            // Only playing and selected are cleared here. preselected and userToggled keep their
            // values.
            if (playingMusic != null) {
                playingMusic.playing = false;
                playingMusic.selected = false;
            }
            // Rebinding all rows shows the cleared flags as the normal play icon and hides the
            // confirm button.
            notifyDataChanged();
        }
    }
}
