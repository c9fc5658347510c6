/*
 * Drives the album-creation screen: three template sections filled by TemplateAdapter instances, a
 * floating recommended mini-program image loaded from an ad slot, a banner for syncing data from a
 * mini program, a tip for the user's albums, and a creation panel that slides in over a dimmed
 * mask. The panel is inflated from a ViewStub on the first tap of the create button.
 * handleCreateClick opens it only for logged-in users; otherwise it starts login with request code
 * 2, and a successful login runs it again. Choosing a 3D or normal album records threeDSelected
 * and opens the media selector with request code 10, and onActivityResult turns the chosen items
 * into photos for PhotoAlbumActivity. onResume and onHiddenChanged share the same refresh of the
 * tip and the sync banner. The draftShown and syncingFromMiniProgram flags carry state between
 * animations, and between the sync launch and the next status check.
 */
package com.weldalor.readmi.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brilanex.mediaselector.MediaSelector;
import com.brilanex.mediaselector.MediaLauncher;
import com.brilanex.mediaselector.broadcast.ActionBroadcaster;
import com.brilanex.mediaselector.broadcast.ListenerEntry;
import com.brilanex.mediaselector.broadcast.MediaActionCallback;
import com.brilanex.mediaselector.model.MediaItem;
import com.weldalor.readmi.R;
import com.weldalor.readmi.api.AdApi;
import com.weldalor.readmi.api.UserApi;
import com.weldalor.readmi.common.GlideImageLoader;
import com.weldalor.readmi.connectivity.ApiClient;
import com.weldalor.readmi.constant.StringTable;
import com.weldalor.readmi.host.base.ViewStyle;
import com.weldalor.readmi.host.exception.ExceptionParams;
import com.weldalor.readmi.host.list.ListParams;
import com.weldalor.readmi.model.AlbumBase;
import com.weldalor.readmi.model.AlbumDetail;
import com.weldalor.readmi.model.AlbumPhoto;
import com.weldalor.readmi.model.TemplateItem;
import com.weldalor.readmi.model.UserProfile;
import com.weldalor.readmi.api.model.AdLoadConfig;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.PageResult;
import com.weldalor.readmi.module.analytics.Analytics;
import com.weldalor.readmi.module.photoalbum.PhotoAlbumGuide;
import com.weldalor.readmi.photo.PhotoAlbumPrefs;
import com.weldalor.readmi.photo.SessionManager;
import com.weldalor.readmi.tracking.AdEventTracker;
import com.weldalor.readmi.ui.activity.LoginActivity;
import com.weldalor.readmi.ui.activity.PhotoAlbumActivity;
import com.weldalor.readmi.ui.activity.SelectTemplateActivity;
import com.weldalor.readmi.ui.fragment.userlist.BaseFragment;
import com.weldalor.readmi.ui.list.TemplateAdapter;
import com.weldalor.readmi.util.NetworkUtils;
import com.weldalor.readmi.util.PreferenceStore;
import com.weldalor.readmi.toast.ToastHelper;
import com.weldalor.readmi.util.ViewUtils;
import com.weldalor.readmi.util.anim.AnimUtils;
import com.weldalor.readmi.widget.ShadowLayout;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.tencent.mm.opensdk.wrapper.WeChatSdk;
import com.tencent.mm.opensdk.wrapper.model.share.MiniProgram;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment that is the click listener for each panel control registered with this, and the media
 * selector's action callback; those callbacks only log analytics events, and only for actions
 * tagged with this class's simple name.
 */
@NBSInstrumented
public final class CreatePhotoAlbumFragment extends BaseFragment implements View.OnClickListener, MediaActionCallback {

    /**
     * Views of the three template sections; each stays null until that section's delayed
     * initializer in onCreateContent runs, and each is shown from its adapter's data-loaded
     * callback.
     */
    TextView threeDTemplatesTitle;

    TextView landscapeTemplatesTitle;

    TextView moreNormalTemplates;

    TextView moreLandscapeTemplates;

    TextView moreThreeDTemplates;

    private NestedScrollView scrollView;

    private ConstraintLayout syncDataContainer;

    /**
     * Set when the sync mini program is launched; the next successful loadSyncStatus response
     * reads it to toast success or failure and then clears it, so each launch produces at most one
     * toast.
     */
    private boolean syncingFromMiniProgram;

    View threeDTemplatesDivider;

    View landscapeTemplatesDivider;

    TextView normalTemplatesTitle;

    ConstraintLayout threeDTemplateListContainer;

    ConstraintLayout landscapeTemplateListContainer;

    ConstraintLayout normalTemplateListContainer;

    /**
     * maskLayer and draftContainer come from the ViewStub inflated in showDraftView and stay null
     * until the create button is first tapped, which is why callers check draftContainer before
     * animating.
     */
    private View maskLayer;

    private ConstraintLayout draftContainer;

    /**
     * True only after a show animation has ended, and false again once a hide animation ends; it
     * is still false while the panel is animating in.
     */
    private boolean draftShown;

    private ShadowLayout draftCoverContainer;

    private CircleImageView draftCover;

    private TextView editDraftCopyWriting;

    /**
     * Album kind chosen in the panel, written by onClick before the media selector launches and
     * read in onActivityResult when request 10 returns.
     */
    private boolean threeDSelected;

    ImageView recommendedMiniProgramImage;

    /**
     * First non-null entry of the last ad response that had one; while it is null, a tap on the
     * floating image only toasts a failure.
     */
    private TemplateItem recommendedMiniProgram;

    /**
     * Adapters created by the delayed section initializers; refreshTemplateLists skips any that
     * are still null.
     */
    private TemplateAdapter threeDTemplateList;

    private TemplateAdapter normalTemplateList;

    private TemplateAdapter landscapeTemplateList;

    /**
     * Added to the broadcaster in onCreate and removed in onDetach; its tag is the class's simple
     * name, which each MediaActionCallback method compares with the tag it receives.
     */
    private ListenerEntry mediaSelectorCallback;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = getContext();
        // Without a context nothing is registered, and onDetach then passes a null entry to
        // removeListener.
        if (context == null) {
            return;
        }

        mediaSelectorCallback = new ListenerEntry();
        mediaSelectorCallback.tag = getClass().getSimpleName();
        mediaSelectorCallback.callback = this;
        ActionBroadcaster.getInstance(context).addListener(mediaSelectorCallback);

        // Reads the context again and sends the local hide-guidance broadcast only while the
        // photo-album guidance flag in PhotoAlbumPrefs is still unset.
        context = getContext();
        if (context != null && !PhotoAlbumPrefs.hasShownGuidanceInPhotoAlbumFragment(context)) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(
                    new Intent("android.intent.action.HIDE_CREATE_PHOTO_ALBUM_GUIDANCE"));
        }
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.show(titleBar);
        loadRecommendedMiniProgram(getContext());
        // With no network when the view is created, the state view covers the content until
        // onConnectivityChanged sees a connection and hides it.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            showStateView();
        }
        // The create-album guide shows only once, because the flag is written right after the
        // guide is shown and later views find it set.
        if (getActivity() != null && !PreferenceStore.getInstance(getActivity()).getBoolean(
                "has_show_create_photo_album_guidance_in_create_photo_album_fragment",
                false)) {
            PhotoAlbumGuide.INSTANCE.showCreateAlbumGuide(getActivity());
            PreferenceStore.getInstance(getActivity()).putBoolean2(
                    "has_show_create_photo_album_guidance_in_create_photo_album_fragment",
                    true);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        Context context = getContext();
        // Without a context only the ad event tracker is flushed, and the banners are left as they
        // are.
        if (context == null) {
            AdEventTracker.flush();
            return;
        }
        // Logged-in users get the album tip refreshed and, while SessionManager reports a pending
        // sync, a server check that decides the sync banner; logged-out users see neither the
        // banner nor the tip.
        if (SessionManager.getInstance(context).isLoggedIn()) {
            refreshNewAlbumTip();
            if (SessionManager.getInstance(context).needsDataSync()) {
                loadSyncStatus(context);
            } else {
                ViewUtils.hide(syncDataContainer);
            }
        } else {
            ViewUtils.hide(syncDataContainer);
            ViewUtils.hide(myAlbumTipContainer);
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        Context context = getContext();
        if (context == null) {
            return;
        }
        // Unregisters the entry added in onCreate so that selector events stop reaching this
        // fragment.
        ActionBroadcaster.getInstance(context).removeListener(mediaSelectorCallback);
    }

    @Override
    public final ViewStyle createLoadingConfig() {
        // Configures the no-network state view with its image and message.
        ExceptionParams.ExceptionParamsBuilder builder = new ExceptionParams.ExceptionParamsBuilder();
        builder.imageRes = R.mipmap.common_exception_image_no_network;
        builder.message = "网络开小差了，请稍后重试～";
        return builder.build();
    }

    @Override
    public final void onCreateContent(LayoutInflater inflater, ViewGroup container) {
        super.onCreateContent(inflater, container);
        // Inflating with attachToRoot true returns the container itself, so the lookups below
        // search the whole container.
        View view = inflater.inflate(R.layout.fragment_create_photo_album, container, true);
        scrollView = view.findViewById(R.id.fragment_create_photo_album_nested_scroll_view);
        syncDataContainer = view.findViewById(
                R.id.fragment_create_photo_album_sync_data_from_mini_program_container);
        ((TextView) view.findViewById(
                R.id.sync_data_from_mini_program_sync)).setOnClickListener(
                this::syncDataFromMiniProgram);
        ((ImageView) view.findViewById(R.id.fragment_create_photo_album_create)).setOnClickListener(
                this::showDraftView);
        // template sections are set up one after another to spread the work
        container.postDelayed(() -> initThreeDTemplates(view), 20);
        // Until a section's runnable runs, its view and adapter fields stay null; 3D starts after
        // 20 ms, landscape after 100 ms and normal after 200 ms.
        container.postDelayed(() -> initLandscapeTemplates(view), 100);
        container.postDelayed(() -> initNormalTemplates(view), 200);

        recommendedMiniProgramImage = view.findViewById(
                R.id.fragment_create_photo_album_recommended_mini_programs);
        // Taps on the floating image launch the recommended mini program, which
        // loadRecommendedMiniProgram fills in later.
        recommendedMiniProgramImage.setOnClickListener(this::onRecommendedMiniProgramClick);
    }

    @Override
    public final void onConnectivityChanged(boolean isConnected) {
        super.onConnectivityChanged(isConnected);
        // Only a regained connection does work here: each initialized section and the floating
        // image reload, and the no-network state view is removed. Losing the connection changes
        // nothing.
        if (isConnected) {
            refreshTemplateLists();
            hideStateView();
        }
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment slides the panel away only when a show animation has fully finished
        // and set draftShown.
        if (hidden) {
            if (draftShown && draftContainer != null) {
                hideDraftAnimated(draftContainer.getHeight());
            }
        } else {
            // Becoming visible reloads the templates, scrolls back to the top and then repeats the
            // onResume refresh of the tip and the sync banner.
            refreshTemplateLists();
            if (scrollView != null && scrollView.getScrollY() != 0) {
                scrollView.scrollTo(0, 0);
            }
            Context context = getContext();
            if (context == null) {
                AdEventTracker.flush();
                return;
            }
            if (SessionManager.getInstance(context).isLoggedIn()) {
                refreshNewAlbumTip();
                if (SessionManager.getInstance(context).needsDataSync()) {
                    loadSyncStatus(context);
                } else {
                    ViewUtils.hide(syncDataContainer);
                }
            } else {
                ViewUtils.hide(syncDataContainer);
                ViewUtils.hide(myAlbumTipContainer);
            }
            // When a saved draft exists and the panel is inflated but closed, the panel opens on
            // its own after 500 ms. A draft whose photo list is empty still shows the cover views,
            // but no image is loaded into them.
            AlbumDetail albumDetail = PhotoAlbumPrefs.getPhotoAlbumDraft(context);
            if (draftContainer != null && !draftShown && albumDetail != null) {
                List<AlbumPhoto> photoList = albumDetail.photoList;
                if (photoList != null && photoList.size() > 0) {
                    GlideImageLoader.loadImageWithPlaceholder(context, draftCover,
                            photoList.get(0).imgUrl, 0);
                }
                ViewUtils.show(draftCoverContainer);
                ViewUtils.show(editDraftCopyWriting);
                showDraftAnimated(draftContainer.getHeight(), 500);
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // request 10 is the media selector, result 5 means the selection was confirmed
        if (requestCode == 10 && resultCode == 5) {
            // The selector returns its picks under selected_items; a null or empty list only shows
            // a toast asking for at least one photo.
            List<MediaItem> mediaItems = data.getParcelableArrayListExtra("selected_items");
            if (mediaItems == null || mediaItems.size() == 0) {
                ToastHelper.show(getContext(), "请至少选择一张照片");
                return;
            }
            ArrayList<AlbumPhoto> photoList = null;
            // Null entries are skipped, and each other item adds one photo whose URL is its
            // parentItem path. The list is created lazily, so [a, null, b] yields two photos,
            // while [null, null] leaves photoList null.
            for (MediaItem mediaItem : mediaItems) {
                if (mediaItem != null) {
                    if (photoList == null) {
                        photoList = new ArrayList<>();
                    }
                    AlbumPhoto photo2 = new AlbumPhoto();
                    photo2.imgUrl = mediaItem.parentItem.path;
                    photoList.add(photo2);
                }
            }
            // Reached only when every selected entry was null.
            if (photoList == null) {
                ToastHelper.show(getContext(), R.string.common_operation_failed);
                return;
            }
            // album type 5 is the 3D album, 1 the normal one
            PhotoAlbumActivity.start(getContext(),
                    threeDSelected ? 5 : 1, photoList);
            return;
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            handleCreateClick(getContext());
            return;
        }
        // Any other request or result code goes to the base handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Logs the selector's confirm tap only for events tagged with this class's name; the four
     * handlers below follow the same pattern for back, take-photo, preview-select and
     * preview-deselect.
     */
    @Override
    public final void onConfirmClicked(String tag) {
        if (getClass().getSimpleName().equals(tag)) {
            Analytics.trackEvent(getContext(), "selectMediaPageConfirmButtonClicked");
        }
    }

    @Override
    public final void onBackClicked(String tag) {
        if (getClass().getSimpleName().equals(tag)) {
            Analytics.trackEvent(getContext(), "selectMediaPageBackButtonClicked");
        }
    }

    @Override
    public final void onTakePhotoClicked(String tag) {
        if (getClass().getSimpleName().equals(tag)) {
            Analytics.trackEvent(getContext(), "selectMediaPageTakePhotoButtonClicked");
        }
    }

    @Override
    public final void onPreviewSelectClicked(String tag) {
        if (getClass().getSimpleName().equals(tag)) {
            Analytics.trackEvent(getContext(), "previewMediaPageSelectionButtonClicked");
        }
    }

    @Override
    public final void onPreviewDeselectClicked(String tag) {
        if (getClass().getSimpleName().equals(tag)) {
            Analytics.trackEvent(getContext(), "previewMediaPageDeselectionButtonClicked");
        }
    }

    private void refreshNewAlbumTip() {
        // Without the new-album flag the tip is hidden and no request is made.
        if (!PhotoAlbumPrefs.hasNewPhotoAlbum(getContext())) {
            ViewUtils.hide(myAlbumTipContainer);
            return;
        }
        // Requests the album list with arguments 1 and 1 and uses only the first row's cover.
        Call<ApiResult<PageResult<AlbumBase>>> call = ApiClient.create(getContext(),
                UserApi.class).getAlbumList(1, 1);
        call.enqueue(new Callback<ApiResult<PageResult<AlbumBase>>>() {
            @Override
            public void onResponse(Call<ApiResult<PageResult<AlbumBase>>> call,
                    Response<ApiResult<PageResult<AlbumBase>>> response) {
                // An error code or a missing body, data or rows leaves the tip as it was, and so
                // does a network failure in onFailure.
                if (response.body() == null || response.body().code != 0
                        || response.body().data == null || response.body().data.rows == null) {
                    return;
                }
                List<AlbumBase> rows = response.body().data.rows;
                // An empty list hides the tip; otherwise the tip shows the first album's cover.
                if (rows.size() > 0) {
                    AlbumBase albumBase = rows.get(0);
                    ViewUtils.show(myAlbumTipContainer);
                    GlideImageLoader.loadImageWithPlaceholder(getContext(), myAlbumIcon,
                            albumBase.coverImgUrl, 0);
                } else {
                    ViewUtils.hide(myAlbumTipContainer);
                }
            }

            @Override
            public void onFailure(Call<ApiResult<PageResult<AlbumBase>>> call, Throwable t) {
            }
        });
    }

    private void refreshTemplateLists() {
        // Calls loadTemplates(true) on each section that has been initialized, then fetches the
        // floating image again.
        if (threeDTemplateList != null) {
            threeDTemplateList.loadTemplates(true);
        }
        if (normalTemplateList != null) {
            normalTemplateList.loadTemplates(true);
        }
        if (landscapeTemplateList != null) {
            landscapeTemplateList.loadTemplates(true);
        }
        loadRecommendedMiniProgram(getContext());
    }

    private void syncDataFromMiniProgram(View v) {
        // Opens the sync mini program with the id and path from StringTable and version 0. The
        // flag makes the next loadSyncStatus response toast the outcome; that check runs from
        // onResume or onHiddenChanged while a sync is pending.
        MiniProgram program = new MiniProgram();
        program.setOriginalId(StringTable.secondConstant());
        program.setPath(StringTable.thirdConstant());
        program.setVersion(0);
        WeChatSdk.open().launchMiniProgram(program);
        syncingFromMiniProgram = true;
    }

    private void showDraftView(View v) {
        if (getView() != null) {
            ViewStub viewStub = getView().findViewById(
                    R.id.fragment_create_photo_album_draft_view_stub);
            // A ViewStub removes itself from the hierarchy once inflated, so this lookup finds it
            // only on the first tap; later taps go straight to handleCreateClick and reuse the
            // views kept in fields.
            if (viewStub != null) {
                View view = viewStub.inflate();
                maskLayer = view.findViewById(R.id.fragment_create_photo_album_mask_layer);
                // The mask and the panel start hidden; showDraftAnimated makes them visible when
                // its fade begins.
                ViewUtils.hide(maskLayer);
                // Tapping the dimmed mask closes the panel.
                maskLayer.setOnClickListener(this::hideDraftView);
                draftContainer = view.findViewById(R.id.fragment_create_photo_album_draft_container);
                ViewUtils.hide(draftContainer);
                view.findViewById(R.id.fragment_create_photo_album_create_3d_photo_album)
                        .setOnClickListener(this);
                view.findViewById(
                        R.id.fragment_create_photo_album_create_new_3d_photo_album_copy_writing)
                        .setOnClickListener(this);
                view.findViewById(R.id.fragment_create_photo_album_create_new_photo_album)
                        .setOnClickListener(this);
                view.findViewById(R.id.fragment_create_photo_album_create_new_photo_album_copy_writing)
                        .setOnClickListener(this);
                draftCoverContainer = view.findViewById(
                        R.id.fragment_create_photo_album_draft_cover_container);
                draftCover = view.findViewById(R.id.fragment_create_photo_album_draft_cover);
                draftCover.setOnClickListener(this);
                // Fills the cover with the draft's first photo; handleCreateClick loads it again
                // and decides whether the draft views are visible.
                AlbumDetail albumDetail = PhotoAlbumPrefs.getPhotoAlbumDraft(view.getContext());
                if (albumDetail != null) {
                    List<AlbumPhoto> photoList = albumDetail.photoList;
                    if (photoList != null && photoList.size() > 0) {
                        GlideImageLoader.loadImageWithPlaceholder(getContext(), draftCover,
                                photoList.get(0).imgUrl, 0);
                    }
                }
                editDraftCopyWriting = view.findViewById(
                        R.id.fragment_create_photo_album_edit_draft_copy_writing);
                editDraftCopyWriting.setOnClickListener(this);
            }
        }
        // Runs on every tap, after the first-time inflation, to check login and open the panel.
        handleCreateClick(v.getContext());
    }

    private static void openThreeDTemplateList(View view) {
        // Opens the full 3D template list with type 5, the same type its section adapter uses, and
        // logs the view-more tap with type three_dimensions.
        SelectTemplateActivity.start(view.getContext(), 5);
        Map<String, String> params = new HashMap<>(1);
        params.put("type", "three_dimensions");
        Analytics.trackEvent(view.getContext(), "createPhotoAlbumPageViewMoreClicked", params);
    }

    private static void openLandscapeTemplateList(View view) {
        // Same pattern for the landscape list, with type 2.
        SelectTemplateActivity.start(view.getContext(), 2);
        Map<String, String> params = new HashMap<>(1);
        params.put("type", "landscape");
        Analytics.trackEvent(view.getContext(), "createPhotoAlbumPageViewMoreClicked", params);
    }

    private static void openNormalTemplateList(View view) {
        // Same pattern for the normal list, with type 1.
        SelectTemplateActivity.start(view.getContext(), 1);
        Map<String, String> params = new HashMap<>(1);
        params.put("type", "normal");
        Analytics.trackEvent(view.getContext(), "createPhotoAlbumPageViewMoreClicked", params);
    }

    private void hideDraftView(View view) {
        // Handler for the mask tap; it does nothing before the panel has been inflated.
        if (draftContainer != null) {
            hideDraftAnimated(draftContainer.getHeight());
        }
    }

    private void onRecommendedMiniProgramClick(View view) {
        // No ad has arrived yet, or every row was null, so there is nothing to launch.
        if (recommendedMiniProgram == null) {
            ToastHelper.show(view.getContext(), R.string.common_operation_failed);
            return;
        }
        // Unlike the sync launch, this request sets no version.
        MiniProgram program = new MiniProgram();
        program.setOriginalId(recommendedMiniProgram.originalId);
        program.setPath(recommendedMiniProgram.path);
        WeChatSdk.open().launchMiniProgram(program);
        Analytics.trackEvent(view.getContext(), "createPhotoAlbumPageRecommendedMpClicked");
    }

    @Override
    public final void onClick(View view) {
        // onClickEventExit must pair this enter call on every exit path, the null-view return
        // included.
        NBSActionInstrumentation.onClickEventEnter(view, this);
        if (view == null) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        switch (view.getId()) {
            case R.id.fragment_create_photo_album_create_3d_photo_album:
            case R.id.fragment_create_photo_album_create_new_3d_photo_album_copy_writing:
                // The choice must be recorded before launching, because onActivityResult reads
                // threeDSelected when request 10 comes back.
                threeDSelected = true;
                MediaSelector.Builder builder = MediaSelector.builder();
                builder.confirmText =
                        getResources().getString(R.string.activity_photo_album_confirm_copy_writing);
                MediaSelector selector = builder.build();
                MediaLauncher request = MediaLauncher.from(this);
                request.selector = selector;
                // Request code 10 is the value onActivityResult matches to handle the selection.
                request.requestCode = 10;
                request.launch();
                // The panel slides away while the selector opens.
                if (draftContainer != null) {
                    hideDraftAnimated(draftContainer.getHeight());
                }
                Map<String, String> params = new HashMap<>(1);
                params.put("type", "three_dimensions");
                Analytics.trackEvent(view.getContext(), "createPhotoAlbumButtonClicked", params);
                break;
            case R.id.fragment_create_photo_album_create_new_photo_album:
            case R.id.fragment_create_photo_album_create_new_photo_album_copy_writing:
                // The normal choice is logged as normal_and_landscape, and a confirmed selection
                // then creates album type 1.
                threeDSelected = false;
                builder = MediaSelector.builder();
                builder.confirmText =
                        getResources().getString(R.string.activity_photo_album_confirm_copy_writing);
                selector = builder.build();
                request = MediaLauncher.from(this);
                request.selector = selector;
                request.requestCode = 10;
                request.launch();
                if (draftContainer != null) {
                    hideDraftAnimated(draftContainer.getHeight());
                }
                params = new HashMap<>(1);
                params.put("type", "normal_and_landscape");
                Analytics.trackEvent(view.getContext(), "createPhotoAlbumButtonClicked", params);
                break;
            case R.id.fragment_create_photo_album_draft_cover:
            case R.id.fragment_create_photo_album_edit_draft_copy_writing:
                // The draft cover and the edit text reopen the saved draft in the album activity
                // instead of selecting media.
                PhotoAlbumActivity.startAlbumActivity(view.getContext());
                if (draftContainer != null) {
                    hideDraftAnimated(draftContainer.getHeight());
                }
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void showDraftAnimated(int containerHeight, long delay) {
        // Fades the mask in, and slides and fades the panel in, all together over 300 ms after the
        // given delay; the slide gets 0, containerHeight, 0, while hideDraftAnimated swaps the
        // last two values.
        final Animator maskAnimator = AnimUtils.fade(maskLayer, 300, delay,
                0f, 1f);
        final Animator containerHeightAnimator = AnimUtils.slide(draftContainer,
                300, delay, 0, containerHeight, 0);
        final Animator containerAlphaAnimator = AnimUtils.fade(draftContainer,
                300, delay, 0f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(maskAnimator, containerHeightAnimator, containerAlphaAnimator);
        // The listener sits on the alpha animator, not on the set: the views become visible when
        // that fade starts, and draftShown turns true only when it ends.
        containerAlphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                ViewUtils.show(maskLayer);
                ViewUtils.show(draftContainer);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                draftShown = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
    }

    private void hideDraftAnimated(int containerHeight) {
        // Reverses the show animation with no delay; the views are hidden and draftShown is
        // cleared only when the whole set ends.
        final Animator maskAnimator = AnimUtils.fade(maskLayer, 300, 0, 1f, 0f);
        final Animator containerHeightAnimator = AnimUtils.slide(draftContainer,
                300, 0, 0, 0, containerHeight);
        final Animator containerAlphaAnimator = AnimUtils.fade(draftContainer,
                300, 0, 1f, 0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(maskAnimator, containerHeightAnimator, containerAlphaAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ViewUtils.hide(maskLayer);
                ViewUtils.hide(draftContainer);
                draftShown = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
    }

    private void handleCreateClick(Context context) {
        if (context == null) {
            return;
        }
        // Logged-out users are sent to login with request code 2 instead of seeing the panel; if
        // starting login throws, a generic failure toast is shown.
        if (!SessionManager.getInstance(context).isLoggedIn()) {
            try {
                LoginActivity.startForResultFromFragment(this, 2);
            } catch (Exception e) {
                ToastHelper.show(context, R.string.common_operation_failed);
            }
            return;
        }
        // The panel must already have been inflated by showDraftView; the login-result path
        // arrives here only after a first tap has inflated it.
        if (draftContainer == null) {
            ToastHelper.show(context, R.string.common_operation_failed);
            return;
        }
        // With a saved draft, the cover and the edit text show, and the cover loads the first
        // photo when there is one; without a draft both are hidden, so only the new-album choices
        // remain.
        AlbumDetail albumDetail = PhotoAlbumPrefs.getPhotoAlbumDraft(context);
        if (albumDetail == null) {
            ViewUtils.hide(draftCoverContainer);
            ViewUtils.hide(editDraftCopyWriting);
        } else {
            ViewUtils.show(draftCoverContainer);
            ViewUtils.show(editDraftCopyWriting);
            List<AlbumPhoto> photoList = albumDetail.photoList;
            if (photoList != null && photoList.size() > 0) {
                GlideImageLoader.loadImageWithPlaceholder(context, draftCover, photoList.get(0).imgUrl,
                        0);
            }
        }
        // Opens after 50 ms, a shorter delay than the 500 ms used when the fragment reappears.
        showDraftAnimated(draftContainer.getHeight(), 50);

        Analytics.trackEvent(context, "createAlbumPageTopCreateAlbumButtonClicked");
    }

    private void loadSyncStatus(Context context) {
        if (context == null) {
            return;
        }
        SessionManager.getInstance(context).fetchUserInfo(new Callback<ApiResult<UserProfile>>() {
            @Override
            public void onResponse(Call<ApiResult<UserProfile>> call,
                    Response<ApiResult<UserProfile>> response) {
                // A failed or empty response hides the banner without touching
                // syncingFromMiniProgram, so a pending result toast waits for the next successful
                // check.
                if (response.body() == null || response.body().code != 0
                        || response.body().data == null) {
                    ViewUtils.hide(syncDataContainer);
                    return;
                }
                UserProfile userProfile = response.body().data;
                // Saves the fresh profile before branching on it.
                SessionManager.getInstance(context).saveUserInfo(userProfile);
                if (userProfile == null) {
                    ViewUtils.hide(syncDataContainer);
                } else if (userProfile.needSync) {
                    if (syncingFromMiniProgram) {
                        ToastHelper.show(context,
                                R.string.common_sync_data_from_mini_program_failed);
                        syncingFromMiniProgram = false;
                    }
                    ViewUtils.show(syncDataContainer);
                } else {
                    if (syncingFromMiniProgram) {
                        ToastHelper.show(context,
                                R.string.common_sync_data_from_mini_program_successfully);
                        syncingFromMiniProgram = false;
                    }
                    ViewUtils.hide(syncDataContainer);
                    SessionManager.getInstance(context).markDataSynced();
                }
            }

            @Override
            public void onFailure(Call<ApiResult<UserProfile>> call, Throwable t) {
                // A network failure only hides the banner, so the flag stays set.
                ViewUtils.hide(syncDataContainer);
            }
        });
    }

    private void loadRecommendedMiniProgram(Context context) {
        if (context == null) {
            return;
        }
        // Fetches the create_index_floating ad slot; error responses, an empty row list and
        // network failures leave the image and recommendedMiniProgram as they were.
        Call<ApiResult<AdLoadConfig<TemplateItem>>> call = ApiClient.create(context, AdApi.class)
                .getAdList("create_index_floating");
        call.enqueue(new Callback<ApiResult<AdLoadConfig<TemplateItem>>>() {
            @Override
            public void onResponse(Call<ApiResult<AdLoadConfig<TemplateItem>>> call,
                    Response<ApiResult<AdLoadConfig<TemplateItem>>> response) {
                if (response.body() == null || response.body().code != 0
                        || response.body().data == null) {
                    return;
                }
                AdLoadConfig<TemplateItem> pageResult = response.body().data;
                List<TemplateItem> rows = pageResult.rows;
                if (rows == null || rows.size() <= 0) {
                    return;
                }
                // take the first non-null entry
                recommendedMiniProgram = rows.get(0);
                // Example: with rows [null, A, B] the loop stops at i = 1 holding A; with rows
                // [null, null] the field ends null and the method returns.
                for (int i = 1; recommendedMiniProgram == null && i < rows.size(); i++) {
                    recommendedMiniProgram = rows.get(i);
                }
                if (recommendedMiniProgram == null) {
                    return;
                }
                GlideImageLoader.loadImageWithPlaceholder(context, recommendedMiniProgramImage,
                        recommendedMiniProgram.imgUrl, R.mipmap.common_corn_logo_placeholder);
                // The fade-in (500 ms after a 1000 ms delay) runs only while the image is GONE, so
                // later refreshes just swap the picture; the image becomes visible when the fade
                // starts.
                if (recommendedMiniProgramImage != null
                        && recommendedMiniProgramImage.getVisibility() == View.GONE) {
                    Animator animator = AnimUtils.fade(
                            recommendedMiniProgramImage, 500, 1000, 0f, 1f);
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            ViewUtils.show(recommendedMiniProgramImage);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    animator.start();
                }
            }

            @Override
            public void onFailure(Call<ApiResult<AdLoadConfig<TemplateItem>>> call, Throwable t) {
            }
        });
    }

    private void initNormalTemplates(View view) {
        // Binds the normal section (type 1) into its container through the child fragment manager;
        // when data arrives, its title, view-more link and list appear, together with
        // landscapeTemplatesDivider.
        landscapeTemplatesDivider = view.findViewById(
                R.id.fragment_create_photo_album_recommended_landscape_templates_divider);
        normalTemplatesTitle = view.findViewById(
                R.id.fragment_create_photo_album_recommended_normal_templates_title);
        moreNormalTemplates = view.findViewById(R.id.fragment_create_photo_album_more_normal_templates);
        moreNormalTemplates.setOnClickListener(CreatePhotoAlbumFragment::openNormalTemplateList);
        normalTemplateListContainer = view.findViewById(
                R.id.fragment_create_photo_album_recommended_normal_template_list_container);
        normalTemplateList = new TemplateAdapter(1, new TemplateAdapter.OnDataLoadedListener() {
            @Override
            public void onDataLoaded() {
                ViewUtils.show(landscapeTemplatesDivider);
                ViewUtils.show(normalTemplatesTitle);
                ViewUtils.show(moreNormalTemplates);
                ViewUtils.show(normalTemplateListContainer);
            }
        });
        normalTemplateList.attach(getChildFragmentManager(), normalTemplateListContainer);
        // Each of the three sections builds the same list params, with orientation 0.
        ListParams.ListParamsBuilder listParamsBuilder = new ListParams.ListParamsBuilder();
        listParamsBuilder.orientation = 0;
        ListParams listParams = listParamsBuilder.build();
        normalTemplateList.bind(listParams);
    }

    private void initLandscapeTemplates(View view) {
        // Binds the landscape section (type 2) the same way; its loaded callback also shows
        // threeDTemplatesDivider.
        threeDTemplatesDivider = view.findViewById(
                R.id.fragment_create_photo_album_recommended_3d_templates_divider);
        landscapeTemplatesTitle = view.findViewById(
                R.id.fragment_create_photo_album_recommended_landscape_templates_title);
        moreLandscapeTemplates = view.findViewById(
                R.id.fragment_create_photo_album_more_landscape_templates);
        moreLandscapeTemplates.setOnClickListener(
                CreatePhotoAlbumFragment::openLandscapeTemplateList);
        landscapeTemplateListContainer = view.findViewById(
                R.id.fragment_create_photo_album_recommended_landscape_template_list_container);
        landscapeTemplateList = new TemplateAdapter(2, new TemplateAdapter.OnDataLoadedListener() {
            @Override
            public void onDataLoaded() {
                ViewUtils.show(threeDTemplatesDivider);
                ViewUtils.show(landscapeTemplatesTitle);
                ViewUtils.show(moreLandscapeTemplates);
                ViewUtils.show(landscapeTemplateListContainer);
            }
        });
        landscapeTemplateList.attach(getChildFragmentManager(), landscapeTemplateListContainer);
        ListParams.ListParamsBuilder listParamsBuilder = new ListParams.ListParamsBuilder();
        listParamsBuilder.orientation = 0;
        ListParams listParams = listParamsBuilder.build();
        landscapeTemplateList.bind(listParams);
    }

    private void initThreeDTemplates(View view) {
        // Binds the 3D section (type 5) the same way; its loaded callback shows only its own
        // title, link and list, with no divider.
        threeDTemplatesTitle = view.findViewById(
                R.id.fragment_create_photo_album_recommended_3d_templates_title);
        moreThreeDTemplates = view.findViewById(
                R.id.fragment_create_photo_album_more_3d_templates);
        moreThreeDTemplates.setOnClickListener(CreatePhotoAlbumFragment::openThreeDTemplateList);
        threeDTemplateListContainer = view.findViewById(
                R.id.fragment_create_photo_album_recommended_3d_template_list_container);
        threeDTemplateList = new TemplateAdapter(5, new TemplateAdapter.OnDataLoadedListener() {
            @Override
            public void onDataLoaded() {
                ViewUtils.show(threeDTemplatesTitle);
                ViewUtils.show(moreThreeDTemplates);
                ViewUtils.show(threeDTemplateListContainer);
            }
        });
        threeDTemplateList.attach(getChildFragmentManager(), threeDTemplateListContainer);
        ListParams.ListParamsBuilder listParamsBuilder = new ListParams.ListParamsBuilder();
        listParamsBuilder.orientation = 0;
        ListParams listParams = listParamsBuilder.build();
        threeDTemplateList.bind(listParams);
    }
}
