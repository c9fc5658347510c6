/*
 * Hosts a photo album rendered as a web page in a WebView, with native controls for liking,
 * sharing, listing photos, making an album from someone else's, and editing one's own. The launch
 * intent sets a starting mode and carries an album id, a template, or already uploaded photos.
 * onCreate checks these extras, and the first onResume configures the WebView and then loads the
 * album detail, loads the template page, or saves the photos. Results from the media picker and
 * other screens arrive in onActivityResult, where picked images are uploaded and the returned
 * photos are merged into onlinePhotos; submitPhotoAlbum then saves the album and loadPhotoAlbum
 * refetches the detail and reloads the page. The pendingSubmit flag marks such a save chain so
 * that resuming does not restart the music before the chain ends, and the page calls back through
 * a JavaScript interface when playback finishes so the creator and recommendations can be shown.
 */
package com.weldalor.readmi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import b.b_2;
import b.d;
import b.r;

import com.brilanex.mediaselector.MediaSelector;
import com.brilanex.mediaselector.SelectOptions;
import com.brilanex.mediaselector.model.MediaItem;
import com.bumptech.glide.Glide;
import com.weldalor.readmi.R;
import com.weldalor.readmi.api.TemplateApi;
import com.weldalor.readmi.helper.PhotoUploader;
import com.weldalor.readmi.helper.UserSession;
import com.weldalor.readmi.model.AlbumDetail;
import com.weldalor.readmi.model.Audio;
import com.weldalor.readmi.model.FaceInfo;
import com.weldalor.readmi.model.AlbumPhoto;
import com.weldalor.readmi.model.ShareInfo;
import com.weldalor.readmi.model.Template;
import com.weldalor.readmi.model.UserInfo;
import com.weldalor.readmi.model.dto.AddLandscapePhotoRequest;
import com.weldalor.readmi.model.dto.AlbumCreateRequest;
import com.weldalor.readmi.model.dto.AlbumDetailResponse;
import com.weldalor.readmi.model.dto.AlbumIdRequest;
import com.weldalor.readmi.model.dto.BaseModel;
import com.weldalor.readmi.model.dto.DataResult;
import com.weldalor.readmi.model.dto.MessageEnvelope;
import com.weldalor.readmi.model.dto.PhotoDataRequest;
import com.weldalor.readmi.model.dto.PhotoListData;
import com.weldalor.readmi.model.dto.PhotoResultEnvelope;
import com.weldalor.readmi.net.ApiFactory;
import com.weldalor.readmi.ui.base.BaseActivity;
import com.weldalor.readmi.ui.album2.PhotoAlbumFragment;
import com.weldalor.readmi.h.format.NumberFormatter;
import com.weldalor.readmi.h.toast.ToastUtils;
import com.weldalor.readmi.h.toast.ViewUtils;
import com.weldalor.readmi.widget.ShareDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.tencent.mm.opensdk.wrapper.listener.OnWeChatSdkResponseListener;
import com.tencent.mm.opensdk.wrapper.manager.WeChatSdkResponseListenerManager;
import com.tencent.mm.opensdk.wrapper.model.login.LoginResponse;
import com.tencent.mm.opensdk.wrapper.model.share.ShareResponse;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import net.gotev.uploadservice.k;
import net.gotev.uploadservice.s;

import org.json.JSONObject;

/**
 * Acts as the click listener for every tappable view that inflateContent wires up, and as a WeChat
 * SDK response listener; onCreate registers it with the listener manager so onShareResponse can
 * react to share results.
 */
public class PhotoAlbumActivity extends BaseActivity implements View.OnClickListener, OnWeChatSdkResponseListener {
    private ConstraintLayout operationContainer;
    private WebView webView;
    private TextView supportButtonOthers;
    private TextView supportCount;
    private TextView shareButtonOthers;
    private TextView downloadButtonOthers;
    private TextView createButton;
    private CardView uploadPhotoContainer;
    private TextView supportButtonMine;
    private TextView shareButtonMine;
    private TextView downloadButtonMine;
    private TextView editButton;
    private CardView previewContainer;
    private CardView shareContainerInEdit;
    private ConstraintLayout controlContainer;
    private TextView addOrChangePhotoButton;
    private SmartRefreshLayout swipeRefresh;
    private CircleImageView userAvatar;
    private TextView userNickname;
    private ConstraintLayout recommendContainer;
    /**
     * Stops toggleSupport from starting a second like request while one is in flight; it is set
     * before the request and cleared in every callback path.
     */
    private boolean loading;
    /**
     * True when the current user authored the loaded album; reloadPage uses it to choose mode 3 or
     * mode 1 after a replay.
     */
    private boolean previewMode;
    /**
     * Tracks the music button's own toggle only; playMusic and pauseMusic calls made elsewhere
     * (pause, resume, end of a save chain) do not update it, so it can disagree with what the page
     * is actually playing.
     */
    private boolean musicPlaying = true;
    /**
     * Stays -1 until onCreate reads the "mode" extra; onCreate ends the screen with an error toast
     * when the extra is missing.
     */
    private int mode = -1;
    /**
     * Set from template.templateType in mode 2 or from album.type after a detail load. The value 2
     * limits the picker to one image, selects the other upload endpoint, and adds the
     * landscape-photo request after upload.
     */
    int albumType = -1;
    /**
     * Makes onResume run the WebView setup and the initial load exactly once; later resumes only
     * resume the page and the music.
     */
    private boolean firstResume;
    private AlbumDetail albumInfo;
    private ShareInfo shareInfo;
    /**
     * -1 means no saved album yet; submitPhotoAlbum leaves the id out of the request in that case.
     * The upload callbacks reset it to -1 for request codes 1 and 2, so those saves are sent
     * without an id.
     */
    int albumId;
    private Audio music;
    private Template template;
    private UserInfo creator;
    /**
     * Photos the server already holds for this album; submitPhotoAlbum turns their ids into the
     * comma-separated photoIds field.
     */
    List<AlbumPhoto> onlinePhotos;
    /**
     * Set only from the subtitle screen's result, and only sent when non-empty.
     */
    private String title;
    /**
     * Set when a save chain starts (upload, template, music or subtitle change). While it is set,
     * onResume skips playMusic, and each ending of the chain, whether success or failure, plays
     * music and clears it.
     */
    private boolean pendingSubmit;
    /**
     * Landscape ids taken from the template or from the album detail; a type-2 upload stops at the
     * landscape step when this is still null.
     */
    private List<Integer> photoIdList;

    /**
     * Tells BaseActivity to hide the action bar, since the page and the overlay controls fill the
     * screen.
     */
    @Override
    public final boolean shouldHideActionBar() {
        return true;
    }

    @Override
    public final boolean isGestureEnabled() {
        return true;
    }

    /**
     * Inflates the layout straight into the container (attachToRoot is true), caches the views the
     * mode switching needs, and registers this activity as their click listener. Views that are
     * never shown or hidden, such as back, replay, template, music and subtitle, are wired up
     * without being kept in fields.
     */
    @Override
    public final void inflateContent(LayoutInflater inflater, ViewGroup container) {
        super.inflateContent(inflater, container);
        View contentView = inflater.inflate(R.layout.activity_photo_album, container, true);
        operationContainer = (ConstraintLayout) contentView.findViewById(R.id.activity_photo_album_operation_container);
        webView = (WebView) contentView.findViewById(R.id.activity_photo_album_web_view);
        ((ImageView) contentView.findViewById(R.id.activity_photo_album_back)).setOnClickListener(this);
        ImageView musicButton = (ImageView) contentView.findViewById(R.id.activity_photo_album_music);
        musicButton.setOnClickListener(this);
        // The music button is passed to ViewUtils.hide right after its listener is set, and
        // nothing else in this class shows it again.
        ViewUtils.hide(musicButton);
        supportButtonOthers = (TextView) contentView.findViewById(R.id.activity_photo_album_support_in_view_others_photo_album_mode);
        supportButtonOthers.setOnClickListener(this);
        supportCount = (TextView) contentView.findViewById(R.id.activity_photo_album_support_count);
        shareButtonOthers = (TextView) contentView.findViewById(R.id.activity_photo_album_share_in_view_others_photo_album_mode);
        shareButtonOthers.setOnClickListener(this);
        downloadButtonOthers = (TextView) contentView.findViewById(R.id.activity_photo_album_download_photo_in_view_others_photo_album_mode);
        downloadButtonOthers.setOnClickListener(this);
        createButton = (TextView) contentView.findViewById(R.id.activity_photo_album_create);
        createButton.setOnClickListener(this);
        uploadPhotoContainer = (CardView) contentView.findViewById(R.id.activity_photo_album_upload_photo_container);
        uploadPhotoContainer.setOnClickListener(this);
        supportButtonMine = (TextView) contentView.findViewById(R.id.activity_photo_album_support_in_view_my_photo_album_mode);
        supportButtonMine.setOnClickListener(this);
        shareButtonMine = (TextView) contentView.findViewById(R.id.activity_photo_album_share_in_view_my_photo_album_mode);
        shareButtonMine.setOnClickListener(this);
        downloadButtonMine = (TextView) contentView.findViewById(R.id.activity_photo_album_download_photo_in_view_my_photo_album_mode);
        downloadButtonMine.setOnClickListener(this);
        editButton = (TextView) contentView.findViewById(R.id.activity_photo_album_edit);
        editButton.setOnClickListener(this);
        previewContainer = (CardView) contentView.findViewById(R.id.activity_photo_album_preview_container);
        previewContainer.setOnClickListener(this);
        shareContainerInEdit = (CardView) contentView.findViewById(R.id.activity_photo_album_share_container_in_edit_mode);
        shareContainerInEdit.setOnClickListener(this);
        controlContainer = (ConstraintLayout) contentView.findViewById(R.id.activity_photo_album_control_container);
        ((TextView) contentView.findViewById(R.id.activity_photo_album_select_template)).setOnClickListener(this);
        ((TextView) contentView.findViewById(R.id.activity_photo_album_select_music)).setOnClickListener(this);
        addOrChangePhotoButton = (TextView) contentView.findViewById(R.id.activity_photo_album_add_photo_or_change_photo);
        addOrChangePhotoButton.setOnClickListener(this);
        ((TextView) contentView.findViewById(R.id.activity_photo_album_add_subtitle)).setOnClickListener(this);
        swipeRefresh = (SmartRefreshLayout) contentView.findViewById(R.id.activity_photo_album_swipe_refresh);
        userAvatar = (CircleImageView) contentView.findViewById(R.id.activity_photo_album_user_avatar);
        userNickname = (TextView) contentView.findViewById(R.id.activity_photo_album_user_nickname);
        ((TextView) contentView.findViewById(R.id.activity_photo_album_replay)).setOnClickListener(this);
        ((TextView) contentView.findViewById(R.id.activity_photo_album_share_in_landing_mode)).setOnClickListener(this);
        recommendContainer = (ConstraintLayout) contentView.findViewById(R.id.activity_photo_album_recommend_container);
    }

    // 1: another user's album, 2: new album from a template, 3: own album,
    // 4: editing, 5: playback finished
    private void setMode(int mode) {
        // mode is stored before the switch, so updateSupportState, which runs later, picks the
        // matching like button. Modes 1 to 4 each show one control group and hide the others. Mode
        // 5 only hides operationContainer and shows swipeRefresh, leaving the groups inside as
        // they were. Any other value is stored without changing any view.
        if (this.mode != mode) {
            this.mode = mode;
        }
        switch (mode) {
            case 1:
                ViewUtils.hide(uploadPhotoContainer);
                hideViewMineControls();
                hidePreviewControls();
                ViewUtils.hide(swipeRefresh);
                ViewUtils.show(operationContainer);
                showCreateControls();
                break;
            case 2:
                hideCreateControls();
                hideViewMineControls();
                hidePreviewControls();
                ViewUtils.hide(swipeRefresh);
                ViewUtils.show(operationContainer);
                ViewUtils.show(uploadPhotoContainer);
                break;
            case 3:
                hideCreateControls();
                ViewUtils.hide(uploadPhotoContainer);
                hidePreviewControls();
                ViewUtils.hide(swipeRefresh);
                ViewUtils.show(operationContainer);
                showViewMineControls();
                break;
            case 4:
                hideCreateControls();
                ViewUtils.hide(uploadPhotoContainer);
                hideViewMineControls();
                ViewUtils.hide(swipeRefresh);
                ViewUtils.show(operationContainer);
                showPreviewControls();
                break;
            case 5:
                ViewUtils.hide(operationContainer);
                ViewUtils.show(swipeRefresh);
                break;
        }
    }

    /**
     * The group for another user's album: like button, like count, share, photo list and the
     * create-your-own button.
     */
    private void showCreateControls() {
        ViewUtils.show(supportButtonOthers);
        ViewUtils.show(supportCount);
        ViewUtils.show(shareButtonOthers);
        ViewUtils.show(downloadButtonOthers);
        ViewUtils.show(createButton);
    }

    private void hideCreateControls() {
        ViewUtils.hide(supportButtonOthers);
        ViewUtils.hide(supportCount);
        ViewUtils.hide(shareButtonOthers);
        ViewUtils.hide(downloadButtonOthers);
        ViewUtils.hide(createButton);
    }

    /**
     * The group for one's own album: like, share, photo list and the edit button that switches to
     * mode 4.
     */
    private void showViewMineControls() {
        ViewUtils.show(supportButtonMine);
        ViewUtils.show(shareButtonMine);
        ViewUtils.show(downloadButtonMine);
        ViewUtils.show(editButton);
    }

    private void hideViewMineControls() {
        ViewUtils.hide(supportButtonMine);
        ViewUtils.hide(shareButtonMine);
        ViewUtils.hide(downloadButtonMine);
        ViewUtils.hide(editButton);
    }

    /**
     * The editing group: preview (back to mode 3), share, and the container holding template,
     * music, photo and subtitle actions.
     */
    private void showPreviewControls() {
        ViewUtils.show(previewContainer);
        ViewUtils.show(shareContainerInEdit);
        ViewUtils.show(controlContainer);
    }

    private void hidePreviewControls() {
        ViewUtils.hide(previewContainer);
        ViewUtils.hide(shareContainerInEdit);
        ViewUtils.hide(controlContainer);
    }

    /**
     * Opens an album by id in mode 1; once the detail loads, loadPhotoAlbum switches to mode 3 if
     * the viewer turns out to be the author.
     */
    public static void start(Context context, int albumId) {
        Intent intent = new Intent(context, PhotoAlbumActivity.class);
        intent.putExtra("mode", 1);
        intent.putExtra("photo_album_id", albumId);
        context.startActivity(intent);
    }

    /**
     * Starts mode 2 from a template; onCreate reads it back with getSerializableExtra, and the
     * first onResume loads the template's page.
     */
    public static void startWithTemplate(Context context, Template template) {
        Intent intent = new Intent(context, PhotoAlbumActivity.class);
        intent.putExtra("mode", 2);
        intent.putExtra("template", template);
        context.startActivity(intent);
    }

    /**
     * Starts mode 4 with photos that are already uploaded; the first onResume saves them as an
     * album right away instead of loading a page first.
     */
    public static void startWithOnlinePhotos(Context context, Template template, ArrayList<AlbumPhoto> photos) {
        Intent intent = new Intent(context, PhotoAlbumActivity.class);
        intent.putExtra("mode", 4);
        intent.putExtra("template", template);
        intent.putExtra("online_photos", photos);
        context.startActivity(intent);
    }

    /**
     * Sends an updateAlbum request built by submitPhotoAlbum. On code 0 it stores the returned id
     * and calls loadPhotoAlbum, which reloads the page; the overlay then stays up until
     * onPageFinished hides it. Any other outcome hides the overlay, shows a toast and ends the
     * pending save chain.
     */
    private void savePhotoAlbum(final Context context, AlbumCreateRequest request) {
        ApiFactory.createService(context, TemplateApi.class).updateAlbum(request).a(new d<MessageEnvelope<AlbumIdRequest>>() {
            @Override
            public final void a(b_2<MessageEnvelope<AlbumIdRequest>> call, r<MessageEnvelope<AlbumIdRequest>> response) {
                if (response.b_4 != null) {
                    if (response.b_4.code == 0) {
                        // Keeping the returned id means later template, music or subtitle changes
                        // send this id instead of leaving it unset.
                        albumId = ((AlbumIdRequest) response.b_4.data).albumId;
                        loadPhotoAlbum(context, albumId);
                    } else {
                        hideOverlay();
                        // A non-zero code shows the server's own message; a missing response.b_4
                        // or a failure shows the generic string instead.
                        ToastUtils.showLongText(PhotoAlbumActivity.this, response.b_4.message);
                        if (pendingSubmit) {
                            playMusic();
                            pendingSubmit = false;
                        }
                    }
                } else {
                    hideOverlay();
                    ToastUtils.showShortResource(PhotoAlbumActivity.this, R.string.common_operation_failed);
                    if (pendingSubmit) {
                        playMusic();
                        pendingSubmit = false;
                    }
                }
            }

            @Override
            public final void a(b_2<MessageEnvelope<AlbumIdRequest>> call, Throwable t) {
                hideOverlay();
                ToastUtils.showShortResource(PhotoAlbumActivity.this, R.string.common_operation_failed);
                if (pendingSubmit) {
                    playMusic();
                    pendingSubmit = false;
                }
            }
        });
    }

    /**
     * Loading is skipped when the WebView is null; onDestroy destroys it but does not clear the
     * field.
     */
    private void loadPage(String url) {
        if (webView == null) {
            return;
        }
        webView.loadUrl(url);
    }

    /**
     * Appends the album id and the finish flag as query parameters, for example url "u", id 42,
     * true gives "u?id=42&finish=true". The '?' is always added, so the url passed in is expected
     * to carry no query of its own.
     */
    private void loadPageWithParams(String url, int albumId, boolean canCreateAlbum) {
        StringBuilder builder = new StringBuilder(url);
        builder.append("?").append("id").append("=").append(albumId);
        builder.append("&").append("finish").append("=").append(canCreateAlbum);
        loadPage(builder.toString());
    }

    /**
     * Fetches the album detail and reloads the page with it. The finish flag is true only for
     * viewers who are not the author. The mode is only recomputed when it is already 1 or 3, so
     * modes 2 and 4 stay in their editing layout after a save. On success the overlay is left for
     * onPageFinished to hide.
     */
    private void loadPhotoAlbum(Context context, int albumId) {
        ApiFactory.createService(context, TemplateApi.class).getAlbumDetail(albumId).a(new d<MessageEnvelope<AlbumDetailResponse>>() {
            @Override
            public final void a(b_2<MessageEnvelope<AlbumDetailResponse>> call, r<MessageEnvelope<AlbumDetailResponse>> response) {
                if (response.b_4 != null) {
                    if (response.b_4.code == 0) {
                        AlbumDetail album = ((AlbumDetailResponse) response.b_4.data).albumDetail;
                        if (album != null) {
                            if (album.isAuthor) {
                                loadPageWithParams(album.htmlUrl, album.albumId, false);
                            } else {
                                loadPageWithParams(album.htmlUrl, album.albumId, true);
                            }
                            // previewMode is set from isAuthor before the mode check and set again
                            // to the same value inside it, so it follows the author flag in every
                            // mode.
                            previewMode = album.isAuthor;
                            if (mode == 3 || mode == 1) {
                                if (album.isAuthor) {
                                    setMode(3);
                                    previewMode = true;
                                } else {
                                    setMode(1);
                                    previewMode = false;
                                }
                            }
                            if (addOrChangePhotoButton != null) {
                                // Type-2 albums get the change label, matching openMediaSelector's
                                // limit of one image; every other type gets the add label.
                                addOrChangePhotoButton.setText(album.type == 2 ? R.string.activity_photo_album_change_photo : R.string.activity_photo_album_add_photo);
                            }
                            // These copies are the state that later edits build on:
                            // submitPhotoAlbum reads template, music and onlinePhotos, and a
                            // type-2 upload reads photoIdList.
                            albumType = album.type;
                            photoIdList = album.landscapeIds;
                            albumInfo = album;
                            PhotoAlbumActivity.this.albumId = album.albumId;
                            music = album.audio;
                            shareInfo = album.shareInfo;
                            template = album.template;
                            creator = album.author;
                            onlinePhotos = album.photoList;
                            // false shows the stored like count and icon without flipping
                            // anything.
                            updateSupportState(false);
                        }

                        // Success ends a pending save chain even when the detail came back null.
                        if (pendingSubmit) {
                            playMusic();
                            pendingSubmit = false;
                        }
                    } else {
                        hideOverlay();
                        if (pendingSubmit) {
                            playMusic();
                            pendingSubmit = false;
                        }
                        ToastUtils.showLongText(PhotoAlbumActivity.this, response.b_4.message);
                    }
                } else {
                    hideOverlay();
                    if (pendingSubmit) {
                        playMusic();
                        pendingSubmit = false;
                    }
                }
            }

            // A network failure here hides the overlay.
            @Override
            public final void a(b_2<MessageEnvelope<AlbumDetailResponse>> call, Throwable t) {
                hideOverlay();
                if (pendingSubmit) {
                    playMusic();
                    pendingSubmit = false;
                }
            }
        });
    }

    /**
     * Maps each photo id, as a string key, to its content, skipping null photos and empty content.
     * For example, ids 7 with "a" and 8 with "" give {"7":"a"}. A repeated id keeps the last
     * content, since JSONObject.put replaces the key. Returns null for a null or empty list, or
     * when no photo has content, and a put that throws just drops that entry.
     */
    private static String buildPhotoJson(List<AlbumPhoto> photos) {
        if (photos == null || photos.size() == 0) {
            return null;
        }
        JSONObject json = null;
        for (AlbumPhoto photo : photos) {
            if (photo == null || TextUtils.isEmpty(photo.content)) {
                continue;
            }
            if (json == null) {
                json = new JSONObject();
            }
            try {
                json.put("" + photo.photoId, photo.content);
            } catch (Exception e) {
            }
        }
        if (json == null) {
            return null;
        }
        return json.toString();
    }

    /**
     * Joins the ids of non-null photos with commas; for example 3, null, 5 gives "3,5". Returns
     * null for a null or empty list, or when every entry is null.
     */
    private static String joinPhotoIds(List<AlbumPhoto> photos) {
        if (photos == null || photos.size() == 0) {
            return null;
        }
        StringBuilder builder = null;
        for (AlbumPhoto photo : photos) {
            if (photo == null) {
                continue;
            }
            if (builder == null) {
                builder = new StringBuilder();
            }
            builder.append(photo.photoId);
            builder.append(",");
        }
        if (builder == null) {
            return null;
        }
        // Drops the trailing comma that the loop leaves after the last id.
        return builder.substring(0, builder.length() - 1);
    }

    /**
     * The request code tells onActivityResult what the pick is for: 1 creates from another's
     * album, 2 starts from a template, 3 adds to or changes the current album. Type-2 albums allow
     * a single image, all others up to 10.
     */
    private void openMediaSelector(int requestCode) {
        int maxCount = albumType == 2 ? 1 : 10;
        SelectOptions.Builder optionsBuilder = SelectOptions.builder();
        optionsBuilder.maxCount = maxCount;
        SelectOptions options = optionsBuilder.build();
        MediaSelector selector = MediaSelector.with(this);
        selector.options = options;
        selector.requestCode = requestCode;
        selector.start();
    }

    /**
     * Passes the loaded photos and the album title; the title is null until the detail has loaded.
     */
    private void openPhotoList() {
        PhotoActivity.start(this, (ArrayList<AlbumPhoto>) onlinePhotos, albumInfo == null ? null : albumInfo.title);
    }

    /**
     * Backs out of editing or the end screen into the view mode for the current viewer, then
     * reloads the page, and onPageFinished hides the overlay again.
     */
    final void reloadPage() {
        setMode(previewMode ? 3 : 1);
        if (webView == null) {
            return;
        }
        webView.reload();
    }

    /**
     * Shows a fixed toast text and finishes the activity.
     */
    private void finishWithError() {
        ToastUtils.showShortText(this, "出现异常，请稍后重试");
        finish();
    }

    /**
     * Runs a script function on the loaded page to start its music, so it has no effect until a
     * page that defines the function has loaded.
     */
    private void playMusic() {
        if (webView == null) {
            return;
        }
        webView.loadUrl("javascript:temindex.playMusic()");
    }

    private void pauseMusic() {
        if (webView == null) {
            return;
        }
        webView.loadUrl("javascript:temindex.pauseMusic()");
    }

    /**
     * Ends a save chain: restarts the music that onPause stopped and clears the flag so that later
     * resumes play music again.
     */
    private void endPendingSubmit() {
        if (pendingSubmit) {
            playMusic();
            pendingSubmit = false;
        }
    }

    /**
     * Does nothing until a detail load has supplied shareInfo, so share taps before then are
     * ignored.
     */
    private void showShareDialog() {
        if (shareInfo == null) {
            return;
        }
        ShareDialog dialog = new ShareDialog();
        dialog.shareInfo = shareInfo;
        dialog.showDialog(getSupportFragmentManager(), "base_bottom_dialog");
    }

    /**
     * Action 2 is sent when the album is already liked, and action 1 otherwise. The loading flag
     * is cleared once the request ends.
     */
    private void toggleSupport() {
        // Both like buttons come here, and the request needs albumInfo from a detail load; a tap
        // while a request is running is ignored.
        if (supportButtonOthers == null || albumInfo == null || loading) {
            return;
        }
        setLoading(true);
        // On success the like state is flipped locally by updateSupportState(true) rather than
        // refetched, so the count shown is the old count plus or minus one.
        UserSession.getInstance(this).submitRecordAsync(albumInfo.albumId, 3, albumInfo.isLike ? 2 : 1,
                new d<MessageEnvelope<BaseModel>>() {
                    @Override
                    public final void a(b_2<MessageEnvelope<BaseModel>> call, r<MessageEnvelope<BaseModel>> response) {
                        if (response.b_4 != null) {
                                    if (response.b_4.code == 0) {
                                        if (response.b_4.code == 0) {
                                            updateSupportState(true);
                                            setLoading(false);
                                        }
                                    }
                        }
                        setLoading(false);
                    }

                    @Override
                    public final void a(b_2<MessageEnvelope<BaseModel>> call, Throwable t) {
                        setLoading(false);
                    }
                });
    }

    /**
     * Only records the flag; it changes no view.
     */
    protected final void setLoading(boolean loading) {
        if (this.loading == loading) {
            return;
        }
        this.loading = loading;
    }

    /**
     * With clickEvent true it flips the like state locally: likeAmount 10 with isLike false
     * becomes 11 with isLike true, and the formatted 11 is shown. The count text updates in every
     * mode, but the icon only changes on the like button of mode 1 or mode 3; in other modes no
     * icon is updated.
     */
    protected final void updateSupportState(boolean clickEvent) {
        if (albumInfo == null) {
            return;
        }
        if (clickEvent) {
            int likeCount = albumInfo.likeAmount;
            if (albumInfo.isLike) {
                -- likeCount;
                albumInfo.likeAmount = likeCount;
                albumInfo.isLike = false;
            } else {
                ++ likeCount;
                albumInfo.likeAmount = likeCount;
                albumInfo.isLike = true;
            }
            supportCount.setText(NumberFormatter.formatCount(likeCount));
        } else {
            supportCount.setText(NumberFormatter.formatCount(albumInfo.likeAmount));
        }
        if (mode == 1) {
            if (albumInfo.isLike) {
                supportButtonOthers.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.activity_photo_album_support_select, 0, 0);
            } else {
                supportButtonOthers.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.activity_photo_album_support, 0, 0);
            }
        } else if (mode == 3) {
            if (albumInfo.isLike) {
                supportButtonMine.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.activity_photo_album_support_select, 0, 0);
            } else {
                supportButtonMine.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.activity_photo_album_support, 0, 0);
            }
        }
    }

    /**
     * Builds the save request from current state. albumId -1 leaves the id unset, an empty title,
     * null template or null music is left out, and photoIds is null when onlinePhotos has no
     * non-null entries.
     */
    final void submitPhotoAlbum() {
        AlbumCreateRequest request = new AlbumCreateRequest();
        if (albumId != -1) {
            request.setAlbumId(albumId);
        }
        if (!TextUtils.isEmpty(title)) {
            request.title = title;
        }
        if (template != null) {
            request.setTemplateId(template.templateId);
        }
        if (music != null) {
            request.setAudioId(music.audioId);
        }
        request.photoIds = joinPhotoIds(onlinePhotos);
        savePhotoAlbum(this, request);
    }

    /**
     * Handles every result this screen asks for. Null data, as after a cancel, just ends any
     * pending save chain. Otherwise the overlay is shown first, and each matching request and
     * result code pair starts its own save chain, whose callbacks hide the overlay on failure or
     * leave that to the page reload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            if (pendingSubmit) {
                playMusic();
                pendingSubmit = false;
            }
            return;
        }
        showOverlay();
        // Picks from the media selector come back with result code 5 under request codes 1, 2 or
        // 3.
        if ((requestCode == 1 || requestCode == 2 || requestCode == 3) && resultCode == 5) {
            List<MediaItem> items = (List<MediaItem>) data.getSerializableExtra("selected_items");
            if (items == null || items.size() == 0) {
                hideOverlay();
                ToastUtils.showShortText(context, "请至少选择一张照片");
                return;
            }
            // Null items are skipped; the path list is created lazily so the all-null case stays
            // null.
            List<String> imagePaths = null;
            for (MediaItem item : items) {
                if (item == null) {
                    continue;
                }
                if (imagePaths == null) {
                    imagePaths = new ArrayList<>();
                }
                imagePaths.add(item.path);
            }
            // All selected items were null, so nothing is uploaded.
            if (imagePaths == null) {
                hideOverlay();
                return;
            }
            // onActivityResult runs before onResume when returning from the picker, so setting the
            // flag here keeps that onResume from restarting the music during the upload.
            pendingSubmit = true;
            // The upload target depends on albumType, and each target's response is parsed into a
            // different type below.
            PhotoUploader.uploadPhotos(this, albumType == 2 ? "https://api.example/api/photo/app/add_full_length_photo" : "https://api.example/api/photo/app/add_photo", imagePaths, new s() {
                // This override ends the chain with the upload-failed toast.
                @Override
                public final void a() {
                    hideOverlay();
                    endPendingSubmit();
                    ToastUtils.showShortResource(PhotoAlbumActivity.this.context, R.string.common_upload_photo_failed);
                }

                // Parses the upload's response text as PhotoResultEnvelope for type 2 and as
                // DataResult otherwise, then updates onlinePhotos and saves.
                @Override
                public final void a(Context context, k uploadInfo) {
                    if (albumType == 2) {
                        PhotoResultEnvelope result = new com.google.a.f().a(uploadInfo.a(), PhotoResultEnvelope.class);
                        if (result == null) {
                            hideOverlay();
                            endPendingSubmit();
                            ToastUtils.showShortResource(PhotoAlbumActivity.this.context, R.string.common_upload_photo_failed);
                        } else if (result.code != 0) {
                            hideOverlay();
                            endPendingSubmit();
                            ToastUtils.showShortText(PhotoAlbumActivity.this.context, result.message);
                        } else {
                            // For type 2 the upload yields face data, and a second request
                            // combines that face photo with the landscape ids to produce the
                            // album's photos.
                            FaceInfo info = result.data.faceInfo;
                            if (context == null) return;
                            if (photoIdList == null) {
                                hideOverlay();
                                endPendingSubmit();
                                return;
                            }
                            AddLandscapePhotoRequest paramsObject = new AddLandscapePhotoRequest();
                            paramsObject.facePhotoId = info.facePhotoId;
                            paramsObject.landscapeIds = photoIdList;
                            paramsObject.faceNum = info.faceNum;
                            ApiFactory.createService(context, TemplateApi.class).addLandscapePhoto(paramsObject).a(new d<MessageEnvelope<PhotoListData>>() {
                                @Override
                                public final void a(b_2<MessageEnvelope<PhotoListData>> call, r<MessageEnvelope<PhotoListData>> response) {
                                    if (response.b_4 != null) {
                                        if (response.b_4.code == 0) {
                                            if (onlinePhotos == null) {
                                                onlinePhotos = new ArrayList<>();
                                            }
                                            // The list is cleared for request 1, and also for
                                            // request 3 on a type-2 album. For example, a type-2
                                            // album with one photo that is changed under request 3
                                            // ends up with only the new photos, while request 2
                                            // appends.
                                            if (requestCode == 1 || (albumType == 2 && requestCode == 3)) {
                                                onlinePhotos.clear();
                                            }
                                            onlinePhotos.addAll(((PhotoListData) response.b_4.data).photoList);
                                            // Requests 1 and 2 send the save without an id;
                                            // request 3 keeps editing the current album.
                                            if (requestCode != 3) {
                                                albumId = -1;
                                            }
                                            submitPhotoAlbum();
                                            // The save is asynchronous; the layout switches to
                                            // editing now, and the page reloads when
                                            // loadPhotoAlbum finishes.
                                            if (requestCode == 1 || requestCode == 2) {
                                                setMode(4);
                                            }
                                        } else {
                                            hideOverlay();
                                            endPendingSubmit();
                                            ToastUtils.showShortResource(PhotoAlbumActivity.this, R.string.common_operation_failed);
                                        }
                                    } else {
                                        hideOverlay();
                                        endPendingSubmit();
                                        ToastUtils.showShortResource(PhotoAlbumActivity.this, R.string.common_operation_failed);
                                    }
                                }

                                @Override
                                public final void a(b_2<MessageEnvelope<PhotoListData>> call, Throwable t) {
                                    hideOverlay();
                                    endPendingSubmit();
                                    ToastUtils.showShortResource(PhotoAlbumActivity.this, R.string.common_operation_failed);
                                }
                            });
                        }
                    } else {
                        DataResult result = new com.google.a.f().a(uploadInfo.a(), DataResult.class);
                        if (result == null || result.code != 0) {
                            hideOverlay();
                            endPendingSubmit();
                            ToastUtils.showShortResource(PhotoAlbumActivity.this.context, R.string.common_upload_photo_failed);
                        } else {
                            // For other types only request 1 clears the list, so request 3 appends
                            // and the album grows with each pick.
                            if (onlinePhotos == null) onlinePhotos = new ArrayList<>();
                            if (requestCode == 1) {
                                onlinePhotos.clear();
                            }
                            onlinePhotos.addAll(result.data.photoList);
                            if (requestCode != 3) {
                                albumId = -1;
                            }
                            submitPhotoAlbum();
                            if (requestCode == 1 || requestCode == 2) {
                                setMode(4);
                            }
                        }
                    }
                }

                // Ends the chain the same way as the other upload failure override.
                @Override
                public final void b() {
                    hideOverlay();
                    endPendingSubmit();
                    ToastUtils.showShortResource(PhotoAlbumActivity.this.context, R.string.common_upload_photo_failed);
                }
            });
        }
        // The template screen returns result code 11 under request 4; the new template replaces
        // the current one and the album is saved again with it.
        if (requestCode == 4 && resultCode == 11) {
            Template template = (Template) data.getSerializableExtra("template");
            pendingSubmit = true;
            this.template = template;
            submitPhotoAlbum();
        }
        // The music screen returns result code 12 under request 5, and the album is saved with the
        // new audio.
        if (requestCode == 5 && resultCode == 12) {
            Audio music = (Audio) data.getSerializableExtra("music");
            pendingSubmit = true;
            this.music = music;
            submitPhotoAlbum();
        }
        // Result code 13 under request 6 brings a new title and photos with edited content. The
        // album save and the photo-content update are sent side by side, and a successful content
        // update reloads the page.
        if (requestCode == 6 && resultCode == 13) {
            title = data.getStringExtra("photo_album_title");
            onlinePhotos = (List<AlbumPhoto>) data.getSerializableExtra("online_photos");
            pendingSubmit = true;
            submitPhotoAlbum();
            // Skips the content update when no photo has content.
            String photoJson = buildPhotoJson(onlinePhotos);
            if (!TextUtils.isEmpty(photoJson)) {
                PhotoDataRequest request = new PhotoDataRequest();
                request.photoData = photoJson;
                ApiFactory.createService(this, TemplateApi.class).updatePhoto(request).a(new d<MessageEnvelope<BaseModel>>() {
                    @Override
                    public final void a(b_2<MessageEnvelope<BaseModel>> call, r<MessageEnvelope<BaseModel>> response) {
                        if (response.b_4 != null && response.b_4.code == 0) {
                            // Reloading shows the new subtitles, and it also drops the layout back
                            // to view mode.
                            reloadPage();
                            return;
                        }
                        ToastUtils.showShortResource(PhotoAlbumActivity.this, R.string.common_operation_failed);
                    }

                    @Override
                    public final void a(b_2<MessageEnvelope<BaseModel>> call, Throwable t) {
                        ToastUtils.showShortResource(PhotoAlbumActivity.this, R.string.common_operation_failed);
                    }
                });
            }
        }
    }

    /**
     * Reads the launch extras and checks the ones each mode needs: modes 1 and 3 need an id, 2
     * needs a template, and 4 needs a template and at least one photo. Other values are not
     * checked here. Content loading waits for the first onResume, and the overlay shown here stays
     * until the page finishes or a request fails.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstResume = true;
        Intent data = getIntent();
        if (data == null) {
            finishWithError();
        }
        mode = data.getIntExtra("mode", -1);
        albumId = data.getIntExtra("photo_album_id", -1);
        template = (Template) data.getSerializableExtra("template");
        onlinePhotos = (List<AlbumPhoto>) data.getSerializableExtra("online_photos");

        if (mode == -1) {
            finishWithError();
        }
        switch (mode) {
            case 1:
            case 3:
                if (albumId == -1) {
                    finishWithError();
                }
                break;
            case 2:
                if (template == null) {
                    finishWithError();
                }
                break;
            case 4:
                if (template == null || onlinePhotos == null || onlinePhotos.size() == 0) {
                    finishWithError();
                }
                break;
        }
        // Registering here is what lets onShareResponse receive share results.
        WeChatSdkResponseListenerManager.open().add(this);
        showOverlay();
    }

    /**
     * Destroys the WebView when the activity ends.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView == null) {
            return;
        }
        webView.destroy();
    }

    /**
     * Called by the page through the "photoAlbum" interface. Such calls arrive off the main
     * thread, so all view work is posted to the UI thread. It pauses the music, switches to the
     * end screen, shows the creator loaded by the detail request, and attaches a new
     * recommendation fragment inside the refresh layout each time it runs.
     */
    @Override
    @JavascriptInterface
    public void onFinish() {
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                pauseMusic();
                setMode(5);
                // creator is only set by loadPhotoAlbum, so in mode 2 before any save the creator
                // row stays unfilled.
                if (creator != null) {
                    if (userAvatar != null) {
                        Glide.with(PhotoAlbumActivity.this).load(creator.avatarUrl).into(userAvatar);
                    }
                    if (userNickname != null) {
                        userNickname.setText(getResources().getString(R.string.activity_photo_album_creator, creator.nickname));
                    }
                }
                if (swipeRefresh != null && recommendContainer != null) {
                    PhotoAlbumFragment fragment = new PhotoAlbumFragment();
                    fragment.attachTo(getSupportFragmentManager(), recommendContainer);
                    swipeRefresh.d(false);
                    ClassicsFooter footer = new ClassicsFooter(PhotoAlbumActivity.this.context);
                    swipeRefresh.a(footer);
                    swipeRefresh.a((com.scwang.smartrefresh.layout.d.a_2) fragment);
                }
            }
        });
    }

    /**
     * The first resume enables JavaScript, lets media play without a user gesture so the music can
     * autoplay, exposes this activity to the page as "photoAlbum", and makes every finished page
     * load hide the overlay. Then it starts the mode's work: 1 and 3 fetch the detail, 2 loads the
     * template page directly, and 4 saves the passed photos.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            if (webView != null) {
                WebSettings settings = webView.getSettings();
                settings.setMediaPlaybackRequiresUserGesture(false);
                settings.setJavaScriptEnabled(true);
                webView.addJavascriptInterface(this, "photoAlbum");
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        hideOverlay();
                    }
                });
            }
            switch (mode) {
                case 1:
                case 3:
                    loadPhotoAlbum(this, albumId);
                    break;
                case 2:
                    // Mode 2 has no album detail yet, so the type and landscape ids that uploads
                    // need come from the template.
                    albumType = template.templateType;
                    photoIdList = template.landscapeIds;
                    loadPageWithParams(template.htmlUrl, template.albumId, false);
                    setMode(2);
                    break;
                case 4:
                    setMode(4);
                    submitPhotoAlbum();
                    break;
            }
            firstResume = false;
        } else {
            // Later resumes restart the page, and the music resumes unless a save chain is
            // running; that chain restarts the music itself when it ends.
            if (webView == null) {
                return;
            }
            webView.onResume();
            if (pendingSubmit) {
                return;
            }
            playMusic();
        }
    }

    /**
     * Pauses the WebView and asks the page to stop its music whenever the screen leaves the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (webView == null) {
            return;
        }
        webView.onPause();
        pauseMusic();
    }

    /**
     * A zero code with a loaded album calls UserSession.cancelRecord for this album and shows the
     * share-success toast; any other code is ignored.
     */
    @Override
    public void onShareResponse(ShareResponse response) {
        if (response.getCode() == 0 && albumInfo != null) {
            UserSession.getInstance(this).cancelRecord(albumInfo.albumId, 3);
            ToastUtils.showLongResource(this, R.string.common_share_successfully);
        }
    }

    /**
     * Login responses from the SDK are not used here.
     */
    @Override
    public void onLoginResponse(LoginResponse response) {

    }

    /**
     * Dispatches taps by view id. Create and template upload need login info; without it
     * LoginActivity opens and the picker does not, so the user has to tap again afterwards. The
     * preview and edit buttons switch layouts without reloading the page.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_photo_album_back:
                onBackPressed();
                break;
            case R.id.activity_photo_album_support_in_view_others_photo_album_mode:
                toggleSupport();
                break;
            case R.id.activity_photo_album_share_in_view_others_photo_album_mode:
                showShareDialog();
                break;
            case R.id.activity_photo_album_download_photo_in_view_others_photo_album_mode:
                openPhotoList();
                break;
            case R.id.activity_photo_album_create:
                if (UserSession.getInstance(context).getLoginInfo() == null) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    openMediaSelector(1);
                }
                break;
            case R.id.activity_photo_album_upload_photo_container:
                if (UserSession.getInstance(context).getLoginInfo() == null) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    openMediaSelector(2);
                }
                break;
            case R.id.activity_photo_album_music:
                // Flips musicPlaying after acting on it, so alternate taps pause and play.
                if (musicPlaying) {
                    pauseMusic();
                } else {
                    playMusic();
                }
                musicPlaying = !musicPlaying;
                break;
            case R.id.activity_photo_album_add_photo_or_change_photo:
                openMediaSelector(3);
                break;
            case R.id.activity_photo_album_select_music:
                // Request codes 5 and 4 pair with result codes 12 and 11 in onActivityResult.
                startActivityForResult(new Intent(this, SelectMusicActivity.class), 5);
                break;
            case R.id.activity_photo_album_select_template:
                startActivityForResult(new Intent(this, SelectTemplateActivity.class), 4);
                break;
            case R.id.activity_photo_album_replay:
                reloadPage();
                break;
            case R.id.activity_photo_album_add_subtitle:
                // Nothing opens until the album detail has loaded.
                if (albumInfo == null) {
                    break;
                }
                // Passes the current title and photos so the subtitle screen can edit each photo's
                // content.
                AddSubtitleActivity.start(this, albumInfo.title, (ArrayList<AlbumPhoto>) albumInfo.photoList);
                break;
            case R.id.activity_photo_album_preview_container:
                setMode(3);
                break;
            case R.id.activity_photo_album_edit:
                setMode(4);
                break;
            case R.id.activity_photo_album_share_in_view_my_photo_album_mode:
                showShareDialog();
                break;
            case R.id.activity_photo_album_download_photo_in_view_my_photo_album_mode:
                openPhotoList();
                break;
            case R.id.activity_photo_album_share_container_in_edit_mode:
                showShareDialog();
                break;
            case R.id.activity_photo_album_support_in_view_my_photo_album_mode:
                toggleSupport();
                break;
            case R.id.activity_photo_album_share_in_landing_mode:
                showShareDialog();
                break;
        }
    }
}
