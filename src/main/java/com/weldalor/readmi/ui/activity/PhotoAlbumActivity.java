package com.weldalor.readmi.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.brilanex.mediaselector.MediaLauncher;
import com.brilanex.mediaselector.MediaSelector;
import com.brilanex.mediaselector.broadcast.ActionBroadcaster;
import com.brilanex.mediaselector.broadcast.ListenerEntry;
import com.brilanex.mediaselector.broadcast.MediaActionCallback;
import com.brilanex.mediaselector.model.MediaItem;
import com.brilanex.mediaselector.model.base.BaseMediaItem;
import com.weldalor.readmi.R;
import com.weldalor.readmi.api.ContentApi;
import com.weldalor.readmi.common.GlideImageLoader;
import com.weldalor.readmi.connectivity.ApiClient;
import com.weldalor.readmi.model.AlbumDetail;
import com.weldalor.readmi.model.AlbumTemplate;
import com.weldalor.readmi.model.AudioTrack;
import com.weldalor.readmi.model.FaceInfo;
import com.weldalor.readmi.model.AlbumPhoto;
import com.weldalor.readmi.model.ShareInfo;
import com.weldalor.readmi.model.AlbumEditRecord;
import com.weldalor.readmi.api.model.AlbumDetailResponse;
import com.weldalor.readmi.api.model.AlbumDetailWrapper;
import com.weldalor.readmi.api.model.AlbumIdRequest;
import com.weldalor.readmi.api.model.AlbumSaveRequest;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.BaseResponse;
import com.weldalor.readmi.api.model.FaceLandscapeInfo;
import com.weldalor.readmi.api.model.PageResult;
import com.weldalor.readmi.api.model.PhotoDataRequest;
import com.weldalor.readmi.api.model.PhotoListResponse;
import com.weldalor.readmi.api.model.PhotoResultWrapper;
import com.weldalor.readmi.module.analytics.Analytics;
import com.weldalor.readmi.module.photoalbum.PhotoAlbumGuide;
import com.weldalor.readmi.photo.PhotoAlbumPrefs;
import com.weldalor.readmi.photo.PhotoUploader;
import com.weldalor.readmi.photo.SessionManager;
import com.weldalor.readmi.photo.ShareHelper;
import com.weldalor.readmi.tracking.AdEventTracker;
import com.weldalor.readmi.ui.activity.base.BaseActivity;
import com.weldalor.readmi.ui.fragment.AddPhotoAlbumFragment;
import com.weldalor.readmi.ui.fragment.BottomPariseFragment;
import com.weldalor.readmi.ui.fragment.ChoosePhotoBottomSheetFragment;
import com.weldalor.readmi.ui.fragment.MoreOperationFragment;
import com.weldalor.readmi.ui.fragment.MusicSelectFragment;
import com.weldalor.readmi.ui.fragment.TemplateSelectFragment;
import com.weldalor.readmi.ui.list.AlbumSquareListFragment;
import com.weldalor.readmi.util.GalleryUtils;
import com.weldalor.readmi.util.NumberFormatter;
import com.weldalor.readmi.util.PreferenceStore;
import com.weldalor.readmi.util.anim.AnimUtils;
import com.weldalor.readmi.toast.ToastHelper;
import com.weldalor.readmi.util.ViewUtils;
import com.weldalor.readmi.widget.BubbleLayout;
import com.weldalor.readmi.widget.FailDialog;
import com.weldalor.readmi.widget.FailSelectDialog;
import com.weldalor.readmi.widget.FirstTimeCreatePhotoAlbumPromptDialog;
import com.weldalor.readmi.widget.PhotoAlbumDraftPromptDialog;
import com.weldalor.readmi.widget.RippleView;
import com.weldalor.readmi.widget.ShadowLayout;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.sackcentury.shinebuttonlib.ShineButton;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.mm.opensdk.wrapper.listener.OnWeChatSdkResponseListener;
import com.tencent.mm.opensdk.wrapper.manager.WeChatSdkResponseListenerManager;
import com.tencent.mm.opensdk.wrapper.model.launch.LaunchMiniProgramResponse;
import com.tencent.mm.opensdk.wrapper.model.login.LoginResponse;
import com.tencent.mm.opensdk.wrapper.model.pay.PayResponse;
import com.tencent.mm.opensdk.wrapper.model.share.ShareResponse;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.gotev.uploadservice.k;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@NBSInstrumented
public class PhotoAlbumActivity extends BaseActivity implements View.OnClickListener, MediaActionCallback,
        BottomPariseFragment.RewardListener, OnWeChatSdkResponseListener {
    /**
     * Intent extra keys written by the static start methods and read back in setupViews; a sender
     * and the reader must agree on every key, or setupViews falls back to defaults or ends the
     * screen.
     */
    private static final String PHOTO_ALBUM_ID_EXTRA = "photo_album_id";
    private static final String POSITION_EXTRA = "position";
    private static final String PHOTO_ALBUM_TEMPLATE_EXTRA = "template";
    private static final String PHOTO_ALBUM_PHOTOS_EXTRA = "online_photos";
    private static final String PHOTO_ALBUM_TYPE_EXTRA = "photo_album_type";
    private static final String MODE_EXTRA = "mode";
    private static final String PUSH_TYPE_EXTRA = "push_type";

    /**
     * Request codes for activity results: 1 for photos picked to create an album, 2 for photos
     * picked to append, 6 for the camera. onActivityResult also handles the literal codes 3, 4 and
     * 5 passed to the login screen, and 369.
     */
    private static final int GET_GRANTED_PHOTO_REQUEST_CODE = 1;
    private static final int SELECT_PHOTO_REQUEST_CODE = 2;
    private static final int PIC_FROM_CAMERA = 6;

    /**
     * Ceiling used by addPhotoFromAlbum: the selector limit is this minus the photos already in
     * the album, so an album holding 7 photos lets the user pick 3 more.
     */
    private static final int DRAFT_MAX_COUNT = 10;

    /**
     * Values stored in captureType; onActivityResult uses them to decide whether a camera shot
     * rebuilds the album from scratch or is appended to the current photo list.
     */
    private static final int TAKE_PHOTO_FOR_CREATE = 1;

    private static final int TAKE_PHOTO_FOR_APPENDING = 2;

    /* -------------------------- Edit Mode Start -------------------------- */

    /**
     * 添加/修改照片
     */
    private ImageView addPhotoIndicator;

    /**
     * 添加/修改照片
     */
    private TextView addPhotoText;

    /**
     * 调整模板样式
     */
    private ImageView selectTemplateIndicator;

    /**
     * 调整模板样式
     */
    private TextView selectTemplateText;

    /**
     * 选择背景音乐
     */
    private ImageView selectMusicIndicator;

    /**
     * 选择背景音乐
     */
    private TextView selectMusicText;

    /**
     * 添加/修改照片/调整模板样式/选择背景音乐面板
     */
    ViewPager viewPager;

    /* -------------------------- Landing Mode Start -------------------------- */

    /**
     * 宣传页容器
     */
    ConstraintLayout landingContainer;

    /**
     * 宣传页刷新列表
     */
    private SmartRefreshLayout refreshLayout;

    /**
     * 相册作者头像
     */
    private CircleImageView userAvatar;

    /**
     * 相册作者昵称
     */
    private TextView userNickname;

    /**
     * 精选推荐页面容器
     */
    private ConstraintLayout recommendContainer;

    /* -------------------------- Common Data Start -------------------------- */

    /**
     * 相册类型
     */
    int albumType;

    /**
     * 页面模式
     */
    private int mode = -1;

    /**
     * 返回按钮的样式：0 返回首页，其它返回我的相册
     */
    private int position;

    /**
     * 相册详情数据
     */
    AlbumDetail albumData;

    /**
     * 相册的编辑记录
     */
    AlbumEditRecord editRecord;

    /**
     * 是否还有待上传的数据
     */
    private boolean hasPendingUpload;

    /**
     * 是否需要在 web api ready 回调方法中跳过 bindDataToWeb 方法调用
     */
    private boolean skipNextBind;

    /**
     * 模板列表
     */
    List<AlbumTemplate> templateList;

    /**
     * 模板列表的列表索引
     */
    private int templateIndex;

    private boolean initialLoad = true;

    /**
     * 后台回来时，是否需要重新加载页面数据。
     * 因为可能从评论页面回来，评论页面发表了评论。
     */
    private boolean reloadOnResume = false;

    /**
     * True while a like request is in flight; onClick ignores further like taps until a response
     * or failure callback calls setSupportingFlag(false).
     */
    private boolean supportingFlag;

    /**
     * 判断页面是否第一次构建
     */
    private boolean firstResume;

    /**
     * Set when an upload, save, template choice or music choice starts. Whichever callback ends
     * that work restarts the page music once and clears it, and onResume does not start music
     * itself while it is set.
     */
    private boolean playMusicAfterUpload;

    /**
     * Guards initPanels so the ViewPager adapter and the three panel fragments are built once,
     * even though openEditMode can run many times during the activity's life.
     */
    private boolean adapterInitialized = false;

    /**
     * 添加/修改相册面板是否显示
     */
    private boolean panelShown = false;

    /* -------------------------- Others Start -------------------------- */

    private BottomPariseFragment pariseFragment;

    /**
     * Registered with LocalBroadcastManager in onCreate, then unregistered and set to null in
     * onDestroy.
     */
    private ActionReceiver receiver;

    /**
     * 添加/修改照片面板
     */
    private AddPhotoAlbumFragment albumFragment;

    /**
     * 选择模板面板
     */
    private TemplateSelectFragment templateFragment;

    /**
     * 选择背景音乐面板
     */
    private MusicSelectFragment musicFragment;

    /**
     * 调整样式按钮的脉冲动画
     */
    private Animator panelAnimator;

    /**
     * 换模板按钮的旋转动画
     */
    private Animator rotateAnimator;

    /**
     * Kept after onClick shows the sheet, so applyAlbumDetail can push fresh album id, favourite
     * state, title and share data into it when a refresh asks for that.
     */
    private MoreOperationFragment moreOperationFragment;

    /**
     * Registration with the media selector broadcaster; its tag is the class's simple name, which
     * every selector callback compares against so that only events tagged for this screen are
     * logged.
     */
    private ListenerEntry listenerEntry;

    /**
     * 拍照时保存照片的文件
     */
    File captureFile;

    /**
     * 拍照用于新建相册（TAKE_PHOTO_FOR_CREATE）或追加照片（TAKE_PHOTO_FOR_APPENDING）
     */
    int captureType;

    /**
     * Built lazily by createProgressDialogs together with updateProgress; one is shown while a new
     * album is being made and the other while an existing one is saved, and hideProgress dismisses
     * whichever is up.
     */
    private KProgressHUD createProgress;

    private KProgressHUD updateProgress;

    /**
     * setViewMode shows this in modes 1, 2, 3 and 5 and hides it in the landing mode 6.
     */
    private ConstraintLayout landingBackground;

    /**
     * 展示 H5 相册
     */
    WebView webView;

    /**
     * 当前相册页面所在的主机
     */
    private String albumHost;

    private TextView backButton;

    /**
     * Found in the 3D layout or in the view-mode stub, whichever gets inflated; setViewMode shows
     * it in modes 1 and 3 and hides it in modes 2, 5 and 6.
     */
    private TextView moreOperationButton;

    /* -------------------------- View Mode Start -------------------------- */

    /**
     * 打赏
     */
    private TextView rewardButton;

    /**
     * 打赏数量
     */
    private TextView rewardCountText;

    /**
     * 点赞
     */
    private ShineButton supportButton;

    /**
     * 点赞文案提示
     */
    private TextView supportCopyText;

    /**
     * Written only by updateSupportState, always with a count formatted by NumberFormatter.
     */
    private TextView supportCountText;

    /**
     * 评论
     */
    private TextView commentButton;

    /**
     * 评论数量
     */
    private TextView commentCountText;

    /**
     * 分享
     */
    private TextView shareButton;

    /**
     * 编辑
     */
    private TextView editButton;

    private ConstraintLayout viewModeContainer;

    /**
     * Overlay inflated by inflateEditGuidance; it is its own click target, and onClick hides it on
     * tap.
     */
    private ConstraintLayout guidanceContainer;

    /**
     * Animated by showEditGuidance with a bounce once the first-creation prompt appears.
     */
    BubbleLayout guidanceBubble;

    /**
     * 立即创作相册按钮
     */
    private TextView createText;

    /**
     * 涟漪效果的控件
     */
    private RippleView createWaveView;

    /**
     * 预览模式中的上传照片按钮
     */
    private MaterialButton saveButton;

    /**
     * 编辑模式中主容器
     */
    private ConstraintLayout controlContainer;

    /**
     * Wrapper around the change-template button; startPanelAnimation pulses it while no edit panel
     * is open, and showPanel stops the pulse.
     */
    private ShadowLayout changeTemplateShadow;

    /**
     * Turned one full rotation each time the change-template button switches to another template;
     * the running rotation also blocks further taps.
     */
    private ImageView changeTemplateCircle;

    /* -------------------------- Static Start -------------------------- */

    public static void start(Context context, int type, String id) {
        // FLAG_ACTIVITY_NEW_TASK lets this start work from a context that is not an activity.
        Intent intent = createIntent(context, type, id);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens an existing album in mode 1 with position 0, which gives the back button its
     * return-home style, and push type 3, which setupViews records in PhotoAlbumPrefs.
     */
    public static Intent createIntent(Context context, int type, String id) {
        Intent intent = new Intent(context, PhotoAlbumActivity.class);
        intent.putExtra(PHOTO_ALBUM_TYPE_EXTRA, type);
        intent.putExtra(MODE_EXTRA, 1);
        intent.putExtra(PHOTO_ALBUM_ID_EXTRA, id);
        intent.putExtra(POSITION_EXTRA, 0);
        intent.putExtra(PUSH_TYPE_EXTRA, 3);
        return intent;
    }

    /**
     * Same as the overload below with the new-task flag off.
     */
    public static void start(Context context, int type, String id, int position) {
        start(context, type, id, false, position);
    }

    public static void start(Context context, int type, String id, boolean newTask, int position) {
        Intent intent = createIntentWithPosition(context, type, id, position);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Like createIntent but with the caller's position and no push type, so setupViews reads push
     * type 0 and records nothing.
     */
    private static Intent createIntentWithPosition(Context context, int type, String id, int position) {
        Intent intent = new Intent(context, PhotoAlbumActivity.class);
        intent.putExtra(PHOTO_ALBUM_TYPE_EXTRA, type);
        intent.putExtra(MODE_EXTRA, 1);
        intent.putExtra(PHOTO_ALBUM_ID_EXTRA, id);
        intent.putExtra(POSITION_EXTRA, position);
        return intent;
    }

    /**
     * Mode 2 previews a template: the whole AlbumTemplate travels as a Serializable extra, and no
     * album id is sent because onResume loads the template's own album id.
     */
    public static void start(Context context, int type, AlbumTemplate template, int position) {
        Intent intent = new Intent(context, PhotoAlbumActivity.class);
        intent.putExtra(PHOTO_ALBUM_TYPE_EXTRA, type);
        intent.putExtra(MODE_EXTRA, 2);
        intent.putExtra(PHOTO_ALBUM_TEMPLATE_EXTRA, template);
        intent.putExtra(POSITION_EXTRA, position);
        context.startActivity(intent);
    }

    /**
     * Mode 4 builds a new album from photos already chosen; position 1 gives the back button its
     * return-to-my-albums style.
     */
    public static void start(Context context, int type, ArrayList<AlbumPhoto> photos) {
        Intent intent = new Intent(context, PhotoAlbumActivity.class);
        intent.putExtra(PHOTO_ALBUM_TYPE_EXTRA, type);
        intent.putExtra(MODE_EXTRA, 4);
        intent.putExtra(PHOTO_ALBUM_PHOTOS_EXTRA, photos);
        intent.putExtra(POSITION_EXTRA, 1);
        context.startActivity(intent);
    }

    /**
     * Mode 7 restores the locally stored draft, so no id or photos are passed; setupViews reads
     * both the album and its edit flags from PhotoAlbumPrefs.
     */
    public static void startAlbumActivity(Context context) {
        Intent intent = new Intent(context, PhotoAlbumActivity.class);
        intent.putExtra(MODE_EXTRA, 7);
        intent.putExtra(POSITION_EXTRA, 1);
        context.startActivity(intent);
    }

    /* -------------------------- Lifecycle Start -------------------------- */

    @Override
    public final void setupViews() {
        super.setupViews();
        // Turns the intent extras into fields; whenever a mode's required extra is missing,
        // showErrorAndFinish shows a toast and ends the activity.
        final Intent intent = getIntent();
        if (null == intent) {
            showErrorAndFinish();
            return;
        }
        final int pushType = intent.getIntExtra(PUSH_TYPE_EXTRA, 0);
        if (pushType == 3) {
            PhotoAlbumPrefs.setPushIndexTabSelect(this, pushType);
        }
        // Album type defaults to 1 and position to 1; mode defaults to -1, which is treated as
        // invalid just below.
        albumType = intent.getIntExtra(PHOTO_ALBUM_TYPE_EXTRA, 1);
        mode = intent.getIntExtra(MODE_EXTRA, -1);
        final String id = intent.getStringExtra(PHOTO_ALBUM_ID_EXTRA);
        final AlbumTemplate template = (AlbumTemplate) intent.getSerializableExtra(PHOTO_ALBUM_TEMPLATE_EXTRA);
        // Unchecked cast of the list put in by the mode-4 start method; for other modes the extra
        // is absent and this is null.
        final List<AlbumPhoto> photos = (List<AlbumPhoto>) intent.getSerializableExtra(PHOTO_ALBUM_PHOTOS_EXTRA);
        position = intent.getIntExtra(POSITION_EXTRA, 1);
        if (-1 == mode) {
            showErrorAndFinish();
            return;
        }
        // A fresh AlbumDetail is filled per mode below; mode 7 replaces it with the stored draft
        // instead.
        albumData = new AlbumDetail();
        switch (mode) {
            case 1:
            case 3:
                // Modes 1 and 3 need a non-empty album id, which onResume later passes to
                // loadAlbumDetail.
                if (TextUtils.isEmpty(id)) {
                    showErrorAndFinish();
                    break;
                }
                // 存储 id
                albumData.albumId = id;
                break;
            case 2: // 模板预览
                if (null == template) {
                    showErrorAndFinish();
                    break;
                }
                albumData.template = template;
                albumData.type = template.templateType;
                // A landscape template (type 2) also hands over its landscape ids, which later go
                // into the face-photo request and into a new album's save request.
                if (template.templateType == 2) {
                    albumData.landscapeIds = template.landscapeIds;
                }
                break;
            case 4: // 已选好的照片
                if (null == photos || photos.size() == 0) {
                    showErrorAndFinish();
                    break;
                }
                albumData.photoList = photos;
                break;
            case 7: // 恢复草稿
                albumData = PhotoAlbumPrefs.getPhotoAlbumDraft(this);
                // The draft's edit flags are restored with it, so saving after a restore still
                // sends the fields edited before the draft was stored; with no stored record an
                // empty one is used.
                editRecord = PhotoAlbumPrefs.getPhotoAlbumDraftEditRecord(this);
                if (null == editRecord) {
                    editRecord = new AlbumEditRecord();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void initContent(LayoutInflater inflater, ViewGroup container) {
        super.initContent(inflater, container);
        // Types 1 and 2 share one layout; type 5 uses the 3D layout with its own back and more
        // buttons. Any other type inflates nothing and leaves webView null, which the web helpers
        // check for.
        if (albumType == 1 || albumType == 2) {
            View view = inflater.inflate(R.layout.activity_photo_album, container, true);
            webView = (WebView) view.findViewById(R.id.activity_photo_album_web_view);
            backButton = (TextView) view.findViewById(R.id.activity_photo_album_back);
            backButton.setOnClickListener(this);
            if (position == 0) {
                backButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.common_home, 0, 0, 0);
                backButton.setText(getResources().getText(R.string.activity_photo_album_home_back));// 返回首页
            } else {
                backButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.common_left_arrow, 0, 0, 0);
                backButton.setText(getResources().getText(R.string.activity_photo_album_my_back));// 返回我的相册
            }
            // Mode 2 inflates only the preview stub with its save-photos button, and the album
            // modes inflate the viewing controls. The edit stub is left for openEditMode.
            switch (mode) {
                case 2:
                    // 从模板预览相册
                    ViewStub previewMode = (ViewStub) findViewById(R.id.activity_photo_album_preview_mode);
                    // A ViewStub is removed from the tree once inflated, so findViewById returns
                    // null on any later lookup, and the null check keeps inflation to a single
                    // time.
                    if (previewMode != null) {
                        View previewModeView = previewMode.inflate();
                        saveButton = (MaterialButton) previewModeView.findViewById(R.id.activity_photo_album_upload_photo);
                        saveButton.setOnClickListener(this);
                    }
                    break;
                case 1:
                case 3:
                case 4:
                case 7:
                    initViewModeViews();
                    break;
                default:
                    break;
            }
        } else if (albumType == 5) { // 3D漫游相册
            View view = inflater.inflate(R.layout.activity_3d_photo_album, container, true);
            webView = (WebView) view.findViewById(R.id.activity_3d_photo_album_web_view);
            backButton = (TextView) view.findViewById(R.id.activity_3d_photo_album_back);
            backButton.setOnClickListener(this);
            if (position == 0) {
                backButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.common_home, 0, 0, 0);
                backButton.setText(getResources().getText(R.string.activity_photo_album_home_back));// 返回首页
            } else {
                backButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.common_left_arrow, 0, 0, 0);
                backButton.setText(getResources().getText(R.string.activity_photo_album_my_back));// 返回我的相册
            }
            moreOperationButton = (TextView) view.findViewById(R.id.activity_3d_photo_album_more_operation);
            moreOperationButton.setOnClickListener(this);
        }
    }

    @Override
    public final boolean isStatusBarTranslucent() {
        return true;
    }

    @Override
    public final boolean shouldHideActionBar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers for the local panel broadcasts and the media selector callbacks, both removed
        // again in onDestroy. The loading indicator shown here is hidden by the load and upload
        // callbacks.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        firstResume = true;
        showLoading();
        receiver = new ActionReceiver();
        IntentFilter filter = new IntentFilter();
        // Each of these actions is handled by a case in ActionReceiver; an action missing from the
        // filter never reaches it.
        filter.addAction("android.intent.action.CLOSE_EDIT_PANEL");
        filter.addAction("android.intent.action.ADD_PHOTO");
        filter.addAction("android.intent.action.SELECT_TEMPLATE");
        filter.addAction("android.intent.action.SELECT_MUSIC");
        filter.addAction("android.intent.action.UPDATE_TEMPLATE");
        filter.addAction("android.intent.action.UPDATE_MUSIC");
        filter.addAction("android.intent.action.PAUSE_MUSIC");
        filter.addAction("android.intent.action.PLAY_MUSIC");
        filter.addAction("android.intent.action.UPDATE_PHOTOS");
        filter.addAction("android.intent.action.UPDATE_PHOTO_ALBUM_DETAIL_DATA");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        listenerEntry = new ListenerEntry();
        // Each selector callback compares its tag with this simple name and ignores events that
        // carry a different tag.
        listenerEntry.tag = getClass().getSimpleName();
        listenerEntry.callback = this;
        ActionBroadcaster.getInstance(this).addListener(listenerEntry);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        // 页面初建立时
        if (firstResume) {
            // 加载 H5 资源
            if (null != webView) {
                // The WebView is set up only on the first resume, after initContent has created
                // it. The page needs JavaScript and DOM storage, and music that starts without a
                // user gesture.
                WebSettings s = webView.getSettings();
                s.setMediaPlaybackRequiresUserGesture(false);
                s.setJavaScriptEnabled(true);
                s.setDomStorageEnabled(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Compatibility mixed-content mode lets an https page load some http
                    // resources; the version check is needed because the setting only exists from
                    // Lollipop on.
                    s.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                }
                // H5 可通过 window.photoAlbum 对象操作相册功能
                webView.addJavascriptInterface(this, "photoAlbum");
                // Links on the album's host load in this WebView. Any other URL, including
                // non-http schemes, goes to the system through ACTION_VIEW, and a URL no app can
                // open is dropped. Returning true in both cases keeps the WebView from loading the
                // URL on its own.
                NBSWebLoadInstrument.setWebViewClient(webView, new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (isAlbumPageUrl(url)) {
                            view.loadUrl(url);
                            return true;
                        }
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException e) {
                        }
                        return true;
                    }
                });
                webView.setWebChromeClient(new WebChromeClient() {
                });
            }
            // 加载相册数据
            switch (mode) {
                // The first load depends on the start mode: modes 1 and 3 fetch the album by id,
                // mode 2 fetches the template's album as a preview, mode 4 uploads the chosen
                // photos to create an album, and mode 7 shows the restored draft and opens the
                // editor.
                case 1:
                    loadAlbumDetail(albumData.albumId, false, false, false);
                    break;

                case 2:
                    // 模板预览
                    loadAlbumDetail(albumData.template.albumId, false, true, false);
                    setViewMode(2);
                    break;

                case 3:
                    loadAlbumDetail(albumData.albumId, false, false, false);
                    break;

                case 4:
                    // 上传选好的照片
                    editRecord = new AlbumEditRecord();
                    // The photos flag makes updateAlbum send the ids of the uploaded photos when
                    // the album is created.
                    editRecord.markPhotosChanged();
                    // finishOnFailure is true here: if this first upload fails the activity
                    // closes, since no album exists yet to show.
                    uploadAlbumPhotos(true, -1);
                    break;

                case 7:
                    // 恢复草稿并进入编辑模式
                    applyAlbumDetail(albumData, false, false, false);
                    openEditMode();
                    break;

                default:
                    break;
            }
            firstResume = false;
        } else {
            // openComments sets reloadOnResume, so coming back from the comment screen refreshes
            // the counts with refresh true, which leaves the page itself loaded. The flag stays
            // set, so each later resume also reloads.
            if (reloadOnResume) {
                loadAlbumDetail(albumData.albumId, true, false, false);
            }
            if (null == webView) {
                NBSAppInstrumentation.activityResumeEndIns();
                return;
            }
            webView.onResume();
            // While work is pending, music is left to the callback that clears
            // playMusicAfterUpload, so it is not started twice.
            if (playMusicAfterUpload) {
                NBSAppInstrumentation.activityResumeEndIns();
                return;
            }
            playMusic();
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null == webView) {
            return;
        }
        // Pauses the WebView and then the album music through the page; onResume resumes the view
        // and restarts the music.
        webView.onPause();
        pauseMusic();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != webView) {
            webView.destroy();
        }
        reloadOnResume = false;
        // The receiver is set to null after unregistering, so it is unregistered only once.
        if (null != receiver) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            receiver = null;
        }
        ActionBroadcaster.getInstance(this).removeListener(listenerEntry);
    }

    /**
     * Inflates the viewing controls once; later calls find no stub and return at once, which is
     * why replaceAlbumPhotos and uploadFaceLandscape can call this without checking.
     */
    final void initViewModeViews() {
        ViewStub stub = (ViewStub) findViewById(R.id.activity_photo_album_view_mode);
        if (stub == null) {
            return;
        }
        View view = stub.inflate();
        viewModeContainer = (ConstraintLayout) view.findViewById(R.id.activity_photo_album_view_container);
        moreOperationButton = (TextView) view.findViewById(R.id.activity_photo_album_more_operation);
        moreOperationButton.setOnClickListener(this);
        rewardButton = (TextView) view.findViewById(R.id.activity_photo_album_reward);
        rewardButton.setOnClickListener(this);
        rewardCountText = (TextView) view.findViewById(R.id.activity_photo_album_reward_count);
        supportButton = (ShineButton) view.findViewById(R.id.activity_photo_album_support_image);
        supportButton.init(this);
        supportButton.setOnClickListener(this);
        supportCopyText = (TextView) view.findViewById(R.id.activity_photo_album_support_copy_writing);
        supportCountText = (TextView) view.findViewById(R.id.activity_photo_album_support_count);
        commentButton = (TextView) view.findViewById(R.id.activity_photo_album_comment);
        commentButton.setOnClickListener(this);
        commentCountText = (TextView) view.findViewById(R.id.activity_photo_album_comment_count);
        shareButton = (TextView) view.findViewById(R.id.activity_photo_album_share);
        shareButton.setOnClickListener(this);
        editButton = (TextView) view.findViewById(R.id.activity_photo_album_edit);
        editButton.setOnClickListener(this);
        createText = (TextView) view.findViewById(R.id.activity_photo_album_create);
        createText.setOnClickListener(this);
        createWaveView = (RippleView) view.findViewById(R.id.activity_photo_album_create_wave);
        // The create button's ripple starts as soon as the controls are inflated; setViewMode only
        // shows or hides it.
        AnimUtils.startRipple(createWaveView);
    }

    /**
     * 初始化编辑模式视图
     */
    private void initEditModeViews() {
        // The ViewPager found here is the panel host that initPanels fills; showPanel and the tab
        // click handlers use it, and callers check for null because this stub is inflated only on
        // entering edit mode.
        ViewStub stub = (ViewStub) findViewById(R.id.activity_photo_album_edit_mode);
        if (stub == null) {
            return;
        }
        View view = stub.inflate();
        controlContainer = (ConstraintLayout) view.findViewById(R.id.activity_photo_album_control_container);
        changeTemplateShadow = (ShadowLayout) view.findViewById(R.id.activity_photo_album_change_template_shadow_container);
        ConstraintLayout constraintLayout = (ConstraintLayout) view.findViewById(R.id.activity_photo_album_change_template_container);
        constraintLayout.setOnClickListener(this);
        changeTemplateCircle = (ImageView) view.findViewById(R.id.activity_photo_album_change_template_circle);
        addPhotoIndicator = (ImageView) view.findViewById(R.id.activity_photo_album_add_photo_indicator);
        addPhotoText = (TextView) view.findViewById(R.id.activity_photo_album_add_photo);
        addPhotoText.setOnClickListener(this);
        selectTemplateIndicator = (ImageView) view.findViewById(R.id.activity_photo_album_select_template_indicator);
        selectTemplateText = (TextView) view.findViewById(R.id.activity_photo_album_select_template);
        selectTemplateText.setOnClickListener(this);
        selectMusicIndicator = (ImageView) view.findViewById(R.id.activity_photo_album_select_music_indicator);
        selectMusicText = (TextView) view.findViewById(R.id.activity_photo_album_select_music);
        selectMusicText.setOnClickListener(this);
        MaterialButton button = (MaterialButton) view.findViewById(R.id.activity_photo_album_save);
        button.setOnClickListener(this);
        viewPager = (ViewPager) view.findViewById(R.id.activity_photo_album_view_pager_for_panel);
    }

    /* -------------------------- Common Functions Start -------------------------- */

    /**
     * 打开相册作者个人主页。
     * @param view
     */
    private void openMyHome(View view) {
        // Used as the landing avatar's click handler; with an empty author id nothing opens.
        if (!TextUtils.isEmpty(albumData.author.authorId)) {
            Intent intent = new Intent(this, MyHomeActivity.class);
            intent.putExtra(MyHomeActivity.USER_ID_EXTRA, albumData.author.authorId);
            startActivity(intent);
        }
    }

    /**
     * 提示异常并关闭页面。
     */
    private void showErrorAndFinish() {
        ToastHelper.showLong(this, "出现异常，请稍后重试");
        finish();
    }

    @Override
    public void onClick(View view) {
        // All click listeners set in this class route here by view id; the tracing enter and exit
        // calls wrap the whole switch.
        NBSActionInstrumentation.onClickEventEnter(view, this);
        switch (view.getId()) {
            // 返回
            case R.id.activity_3d_photo_album_back:
            case R.id.activity_photo_album_back:
                onBackPressed();
                break;

            // 更多
            case R.id.activity_3d_photo_album_more_operation:
            case R.id.activity_photo_album_more_operation:
                // A new sheet is built on each tap from the current albumData and kept in
                // moreOperationFragment, so a later refresh with updateMoreOperation can update
                // it.
                moreOperationFragment = MoreOperationFragment.newInstance(albumData.albumId, albumData.isFavour,
                        albumData.title, albumData.shareInfo);
                moreOperationFragment.show(getSupportFragmentManager(), MoreOperationFragment.class.getSimpleName());
                Analytics.logEvent(this, "photoAlbumPageMoreOperationClicked");
                break;

            case R.id.activity_photo_album_add_photo:
                // Opens panel 0 unless it is already the open one. The page's music button is
                // shown again, since only opening the music panel hides it.
                if (null != viewPager && (!panelShown || viewPager.getCurrentItem() != 0)) {
                    viewPager.setCurrentItem(0, false);
                    showPanel(0);
                    showMusicButton();
                }
                Analytics.logEvent(this, "addphotopanel");
                break;

            // 切换到下一个模板
            case R.id.activity_photo_album_change_template_container:
                // Taps are ignored while the rotation runs, so one spin moves exactly one
                // template.
                if (null == rotateAnimator || !rotateAnimator.isRunning()) {
                    if (null != templateList && templateList.size() != 0) {
                        // templateIndex walks the list in a circle, and a template equal to the
                        // current one is skipped. Example with templates A, B, C, index 0 and
                        // current A: A matches, so B is taken and the index ends at 2; the next
                        // tap takes C and the one after wraps to A.
                        if (templateIndex >= templateList.size()) {
                            templateIndex = 0;
                        }
                        AlbumTemplate template = templateList.get(templateIndex++);
                        if (template.templateId == albumData.template.templateId) {
                            if (templateIndex >= templateList.size()) {
                                templateIndex = 0;
                            }
                            template = templateList.get(templateIndex++);
                        }
                        albumData.template = template;
                        applyTemplate(template);
                        // The template's title replaces the album title only if the user has not
                        // set a title in this edit (titleEdited) and the stored edit history has
                        // not set one either.
                        if (!editRecord.titleEdited && null != albumData.editHistory && !albumData.editHistory.title) {
                            albumData.title = template.defaultTitle;
                        }
                        // The template's music replaces the album music only if no music was
                        // chosen in this edit (musicChanged) and the history has no music mark,
                        // and only if the template has a music URL.
                        if (!editRecord.musicChanged && null != albumData.editHistory && !albumData.editHistory.audio
                                && null != template.audio && !TextUtils.isEmpty(template.audio.audioUrl)) {
                            albumData.audio = template.audio;
                            applyMusic(template.audio);
                        }
                        // skipNextBind makes the next onJsApiReady skip its own bindDataToWeb
                        // call, because the data is bound directly below.
                        skipNextBind = true;
                        // The rotation animator is built on first use and reused for every later
                        // tap.
                        if (null == rotateAnimator) {
                            rotateAnimator = AnimUtils.animateProperty(changeTemplateCircle, "rotation", 500L, 0L, 0,
                                    new float[]{0.0F, 360.0F});
                        }
                        if (!rotateAnimator.isRunning()) {
                            rotateAnimator.start();
                        }
                        bindDataToWeb();
                        // Setting the template flag makes updateAlbum send this template's id on
                        // the next save.
                        editRecord.markTemplateChanged();
                    }
                }
                Analytics.logEvent(this, "templatePageChangeTemplateClicked");
                break;

            // 跳转到评论页面
            case R.id.activity_photo_album_comment:
                openComments();
                Analytics.logEvent(this, "viewalbumopencommentpage");
                break;

            // 立即创作
            case R.id.activity_photo_album_create:
            case R.id.activity_photo_album_create_in_landing_mode:
            case R.id.activity_photo_album_upload_photo:
                openCreatePhoto();
                break;

            // 编辑相册
            case R.id.activity_photo_album_edit:
                openEditMode();
                Analytics.logEvent(this, "temeditorpreview");
                break;

            // 关闭引导页
            case R.id.activity_photo_album_edit_photo_album_guidance_container:
                ViewUtils.gone(guidanceContainer);
                break;

            // 重新播放
            case R.id.activity_photo_album_replay:
                // Replay resets the controls to author or visitor viewing, calls
                // setTransparentStatusBar, and reloads the page so playback starts again from the
                // beginning.
                if (albumData.isAuthor) {
                    setViewMode(3);
                } else {
                    setViewMode(1);
                }
                setTransparentStatusBar();
                if (null != webView) {
                    webView.reload();
                }
                break;

            // 打赏
            case R.id.activity_photo_album_reward:
                onRewardClick();
                Analytics.logEvent(this, "templatePageRewardButtonClicked");
                break;

            // 保存相册
            case R.id.activity_photo_album_save:
                // Uploading starts only when some edit flag is set; otherwise the page is just
                // rebound. Either way the screen returns to author viewing, the panel slides out
                // and any music preview in the panel stops.
                if (hasUnsavedChanges()) {
                    uploadAlbumPhotos(false, -1);
                } else {
                    bindDataToWeb();
                }
                // 返回浏览模式
                setViewMode(3);
                finishEditAnimation(null);
                stopMusicPreview();
                Analytics.logEvent(this, "templatePageSaveClicked");
                break;

            case R.id.activity_photo_album_select_music:
                if (null != viewPager && (!panelShown || viewPager.getCurrentItem() != 2)) {
                    viewPager.setCurrentItem(2, false);
                    showPanel(2);
                    hideMusicButton();
                }
                Analytics.logEvent(this, "openaudiopanel");
                break;

            case R.id.activity_photo_album_select_template:
                if (null != viewPager && (!panelShown || viewPager.getCurrentItem() != 1)) {
                    viewPager.setCurrentItem(1, false);
                    showPanel(1);
                    showMusicButton();
                }
                Analytics.logEvent(this, "opentemplatepanel");
                break;

            // 分享
            case R.id.activity_photo_album_share:
                shareToWeChatContact(albumData.shareInfo);
                Analytics.logEvent(this, "sharealbum");
                break;

            // 分享到微信好友
            case R.id.activity_photo_album_share_to_we_chat_contact:
                shareToWeChatContact(albumData.shareInfo);
                break;

            // 分享到微信朋友圈
            case R.id.activity_photo_album_share_to_we_chat_timeline:
                ShareInfo shareInfo = albumData.shareInfo;
                if (null == shareInfo) {
                    ToastHelper.showLong(this, R.string.common_operation_failed);
                    break;
                }
                // Registering here makes onShareResponse receive the share result; ShareHelper
                // gets 1 here and 0 in shareToWeChatContact.
                WeChatSdkResponseListenerManager.open().add(this);
                ShareHelper.shareWebPage(this, shareInfo, 1);
                break;

            // 点赞
            case R.id.activity_photo_album_support_image:
                if (null != albumData && !supportingFlag) {
                    // A logged-out tap only opens login and never gets a callback, so the flag is
                    // set only with a session.
                    setSupportingFlag(null != SessionManager.getInstance(this).getLoginInfo());
                    // Sends a record of type 3 with action 1 when the album is not yet liked and 2
                    // when it is. Only a code-0 response calls updateSupportState(true), so the
                    // like state and count change after the server accepts the request.
                    SessionManager.getInstance(this).submitRecordWithCallback(albumData.albumId, 3,
                            !albumData.like ? 1 : 2, new Callback<ApiResult<BaseResponse>>() {
                                @Override
                                public void onResponse(Call<ApiResult<BaseResponse>> call,
                                        Response<ApiResult<BaseResponse>> response) {
                                    setSupportingFlag(false);
                                    ApiResult<BaseResponse> body = response.body();
                                    if (null != body && body.code == 0) {
                                        updateSupportState(true);
                                    }
                                }

                                @Override
                                public void onFailure(Call<ApiResult<BaseResponse>> call, Throwable t) {
                                    setSupportingFlag(false);
                                }
                            });
                }
                Analytics.logEvent(this, "viewalbumlike");
                break;

            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public final void onRewardSuccess() {
        // Called through the reward sheet's listener; the sheet is closed and the shown reward
        // count raised by refreshReward.
        if (null != pariseFragment) {
            pariseFragment.dismiss();
        }
        refreshReward();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The checks below are separate ifs rather than one switch, so one result can pass through
        // several of them; the photo-picker blocks come after the null-data return.
        super.onActivityResult(requestCode, resultCode, data);
        // 登录成功后恢复之前的操作
        if (resultCode == RESULT_OK) {
            // Codes 3, 4 and 5 are the ones openCreatePhoto, onRewardClick and openComments pass
            // to LoginActivity.startForResult, so a successful login repeats the action that
            // needed it.
            switch (requestCode) {
                // 创建相册
                case 3:
                    openCreatePhoto();
                    break;

                // 打赏
                case 4:
                    onRewardClick();
                    break;

                // 评论
                case 5:
                    openComments();
                    break;

                default:
                    break;
            }
        }

        // Code 369 closes the reward sheet and raises the shown reward count whatever the result
        // code is.
        if (requestCode == 369) {
            if (null != pariseFragment) {
                pariseFragment.dismiss();
            }
            refreshReward();
        }

        if (requestCode == PIC_FROM_CAMERA && resultCode == RESULT_OK) {
            // takePhoto created captureFile before launching the camera; a missing file means
            // nothing was saved, so the error is logged and the result dropped.
            if (null == captureFile || !captureFile.exists()) {
                AdEventTracker.logError();
                return;
            }
            List<AlbumPhoto> mediaItems = new ArrayList<>();
            AlbumPhoto photo = new AlbumPhoto();
            photo.imgUrl = captureFile.getAbsolutePath(); // 图片文件的绝对路径
            photo.uploader = true;
            mediaItems.add(photo);
            // The shot becomes a one-item list whose imgUrl is a local path; it is uploaded later
            // because the path does not start with http.
            if (captureType == TAKE_PHOTO_FOR_CREATE) {
                // 替换相册内容
                showCreateProgress();
                replaceAlbumPhotos(mediaItems);
            }
            if (captureType == TAKE_PHOTO_FOR_APPENDING) {
                // 追加相册图片
                appendAlbumPhotos(mediaItems);
            }
            // 通知系统相册扫描新照片
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(captureFile)));
        }

        // Results without data end here, for example a cancelled picker; a pending music restart
        // still runs so the album music is not left stopped.
        if (null == data) {
            if (playMusicAfterUpload) {
                playMusic();
                playMusicAfterUpload = false;
            }
            return;
        }
        // 选择照片后返回，创建一个新相册
        if (requestCode == GET_GRANTED_PHOTO_REQUEST_CODE && resultCode == 5) {
            // The picker's code 5 result builds a new album: the selected items' parent paths are
            // uploaded at once, and the server reply becomes the new album's photos.
            showCreateProgress();
            ArrayList<MediaItem> mediaItems = data.getParcelableArrayListExtra("selected_items");
            if (mediaItems == null || mediaItems.size() == 0) {
                hideLoading();
                hideProgress();
                ToastHelper.showLong(this, "请至少选择一张照片");
                return;
            }

            List<String> photoPaths = null;
            for (MediaItem mediaItem : mediaItems) {
                if (null != mediaItem) {
                    if (null == photoPaths) {
                        photoPaths = new ArrayList<>();
                    }
                    // Each MediaItem contributes the path of its parentItem; null items are
                    // skipped.
                    photoPaths.add(mediaItem.parentItem.path);
                }
            }
            if (null == photoPaths) {
                return;
            }
            playMusicAfterUpload = true;
            hasPendingUpload = true;
            // Landscape albums (type 2) upload to the full-length photo endpoint and get face data
            // back; the other types upload to the plain photo endpoint and get a photo list back.
            String url = albumData.type == 2 ? ApiClient.baseUrl(this) + "api/photo/app/add_full_length_photo"
                    : ApiClient.baseUrl(this) + "api/photo/app/add_photo";
            PhotoUploader.uploadPhotos(this, url, photoPaths, new net.gotev.uploadservice.r() {
                @Override
                public final void a(Context context) {
                    hideLoading();
                    hideProgress();
                    resumeMusicAfterUpload();
                    ToastHelper.showShort(PhotoAlbumActivity.this, R.string.common_upload_photo_failed);
                }

                @Override
                public final void a(Context context, k uploadInfo) {
                    if (albumData.type == 2) {
                        // The landscape reply is parsed from uploadInfo.a() as PhotoResultWrapper.
                        // A failed parse restores music and toasts; a non-zero code shows the
                        // server message and reopens the picker; success goes on to
                        // uploadFaceLandscape with this request code, so a new album is made.
                        PhotoResultWrapper r1 = NBSGsonInstrumentation.fromJson(new Gson(), uploadInfo.a(),
                                PhotoResultWrapper.class);
                        if (null == r1) {
                            hideLoading();
                            hideProgress();
                            resumeMusicAfterUpload();
                            ToastHelper.showShort(PhotoAlbumActivity.this, R.string.common_upload_photo_failed);
                            return;
                        }
                        if (r1.code != 0) {
                            hideLoading();
                            hideProgress();
                            ToastHelper.showLong(PhotoAlbumActivity.this, r1.message);
                            selectPhotosForCreate();
                            return;
                        }
                        FaceInfo face = r1.photo.photo;
                        uploadFaceLandscape(false, requestCode, face.facePhotoId, albumData.landscapeIds, face.faceNum);
                        return;
                    }
                    // For the other types a code-0 AlbumDetailResponse rebuilds the album from the
                    // returned photos through replaceAlbumPhotos, which uploads nothing more
                    // because the photos are already remote.
                    AlbumDetailResponse r2 = NBSGsonInstrumentation.fromJson(new Gson(), uploadInfo.a(),
                            AlbumDetailResponse.class);
                    if (null != r2 && r2.code == 0) {
                        replaceAlbumPhotos(r2.data.photoList);
                        return;
                    }
                    hideLoading();
                    hideProgress();
                    resumeMusicAfterUpload();
                    ToastHelper.showShort(PhotoAlbumActivity.this, R.string.common_upload_photo_failed);
                }

                @Override
                public final void b(Context context) {
                    hideLoading();
                    hideProgress();
                    resumeMusicAfterUpload();
                    ToastHelper.showShort(PhotoAlbumActivity.this, R.string.common_upload_photo_failed);
                }
            });
        }
        // 向相册追加选择的照片
        if (requestCode == SELECT_PHOTO_REQUEST_CODE && (resultCode == RESULT_OK || resultCode == 5)) {
            // Two result shapes are accepted for appending: RESULT_OK with a media_list of
            // BaseMediaItem, or code 5 with selected_items, of which each parentItem is taken.
            // Both become local AlbumPhoto entries marked uploader, which are uploaded on the next
            // save.
            List<BaseMediaItem> mediaItems = new ArrayList<>();
            if (resultCode == RESULT_OK) {
                ArrayList<BaseMediaItem> items = data.getParcelableArrayListExtra("media_list");
                if (null != items) {
                    mediaItems.addAll(items);
                }
            }
            if (resultCode == 5) {
                ArrayList<MediaItem> items = data.getParcelableArrayListExtra("selected_items");
                if (null != items) {
                    for (MediaItem mediaItem : items) {
                        if (null != mediaItem) {
                            mediaItems.add(mediaItem.parentItem);
                        }
                    }
                }
            }
            if (mediaItems.size() == 0) {
                hideLoading();
                hideProgress();
                ToastHelper.showLong(this, "请至少选择一张照片");
                return;
            }
            List<AlbumPhoto> photos = new ArrayList<>();
            for (BaseMediaItem item : mediaItems) {
                if (null != item) {
                    AlbumPhoto photo = new AlbumPhoto();
                    photo.imgUrl = item.path;
                    photo.uploader = true;
                    photos.add(photo);
                }
            }
            appendAlbumPhotos(photos);
        }
    }

    @Override
    public void onBackPressed() {
        // 编辑模式
        if (mode == 5) {
            // With unsaved edits, a dialog offers saving (confirm) or keeping a draft (cancel).
            // The draft path stores albumData and editRecord locally, clears the flags and reloads
            // the server copy, so the screen shows the saved album while the draft is kept for
            // later.
            if (hasUnsavedChanges()) {
                PhotoAlbumDraftPromptDialog draftDialog = new PhotoAlbumDraftPromptDialog();
                draftDialog.listener = new PhotoAlbumDraftPromptDialog.PhotoAlbumDraftPromptListener() {
                    @Override
                    public final void onConfirm() {
                        uploadAlbumPhotos(false, -1);
                        setViewMode(3);
                        finishEditAnimation(null);
                    }

                    @Override
                    public final void onCancel() {
                        saveDraft();
                        setViewMode(3);
                        loadAlbumDetail(albumData.albumId, false, false, false);
                        finishEditAnimation(null);
                    }
                };
                draftDialog.show(getSupportFragmentManager(), PhotoAlbumDraftPromptDialog.getDialogKey());
                return;
            }
            // Without edits back just leaves the editor and resumes the page; in every other mode
            // back closes the activity.
            setViewMode(3);
            finishEditAnimation(null);
            if (null != webView) {
                webView.onResume();
            }
        } else {
            super.onBackPressed();
        }
    }

    /* -------------------------- Data Request Start -------------------------- */

    /**
     * 加载相册详情
     * @param id 相册 ID
     * @param refresh 是否只刷新数据，不重新加载 H5 页面
     * @param preview 是否为模板预览
     * @param updateMoreOperation 是否同步更新“更多”面板的数据
     */
    private void loadAlbumDetail(String id, boolean refresh, boolean preview, boolean updateMoreOperation) {
        // Each outcome restarts pending music once through playMusicAfterUpload; only the failure
        // paths hide the loading indicator here.
        ContentApi contentApi = ApiClient.create(this, ContentApi.class);
        contentApi.getAlbumDetail(id).enqueue(new Callback<ApiResult<AlbumDetailWrapper>>() {
            @Override
            public void onResponse(Call<ApiResult<AlbumDetailWrapper>> call, Response<ApiResult<AlbumDetailWrapper>> response) {
                ApiResult<AlbumDetailWrapper> body = response.body();
                // A missing body is treated like a failure, and a non-zero code also shows the
                // server message.
                if (null == body) {
                    hideLoading();
                    if (playMusicAfterUpload) {
                        playMusic();
                        playMusicAfterUpload = false;
                    }
                    return;
                }
                if (body.code != 0) {
                    hideLoading();
                    if (playMusicAfterUpload) {
                        playMusic();
                        playMusicAfterUpload = false;
                    }
                    ToastHelper.showShort(PhotoAlbumActivity.this, body.message);
                    return;
                }
                // albumData is replaced by the server copy, so anything held only in the old local
                // object is dropped.
                applyAlbumDetail(body.data.albumDetail, refresh, preview, updateMoreOperation);
                if (!refresh && (mode == 4 || mode == 3 || mode == 1)) {
                    // The view record is submitted only on a full load in modes 1, 3 and 4, not on
                    // a refresh, and not in preview or edit mode.
                    SessionManager.getInstance(PhotoAlbumActivity.this).submitRecord(albumData.albumId, 3);
                }
                if (playMusicAfterUpload) {
                    playMusic();
                    playMusicAfterUpload = false;
                }
            }

            @Override
            public void onFailure(Call<ApiResult<AlbumDetailWrapper>> call, Throwable t) {
                hideLoading();
                if (playMusicAfterUpload) {
                    playMusic();
                    playMusicAfterUpload = false;
                }
            }
        });
    }

    /**
     * 保存相册到云端
     * @param landscapePhotoId 横板照片的照片 ID
     */
    private void updateAlbum(int landscapePhotoId) {
        // Builds one save request from albumData and editRecord and sends it; landscapePhotoId is
        // -1 except after a face photo upload, where it is the face photo id.
        ContentApi contentApi = ApiClient.create(this, ContentApi.class);
        AlbumSaveRequest messageRequest = new AlbumSaveRequest();
        // Only fields whose edit flag is set go into the request. titleEdited sends the title,
        // templateChanged sends the template (for 3D albums only the isTemplateChanged marker),
        // musicChanged sends the music, photosChanged sends the photo ids, and visibilityChanged
        // sends isPublic. Fields left unset stay null in the request.
        if (null != editRecord) {
            if (editRecord.titleEdited) {
                messageRequest.title = albumData.title;
            }
            if (editRecord.templateChanged) {
                if ((albumType == 1 || albumType == 2) && null != albumData.template) {
                    messageRequest.templateId = albumData.template.templateId;
                }
                if (albumType == 5) {
                    messageRequest.is3dTempChange = Boolean.TRUE;
                }
            }
            if (editRecord.musicChanged && null != albumData.audio) {
                messageRequest.audioId = albumData.audio.audioId;
            }
            if (editRecord.photosChanged) {
                List<AlbumPhoto> photoList = albumData.photoList;
                String photoIds = null;
                // Photo ids are joined with commas, skipping null entries, and the trailing comma
                // is cut by substring. Example: ids 11, 12 and 15 give "11,12,15". An empty or
                // all-null list leaves photoIds null.
                if (null != photoList && photoList.size() != 0) {
                    StringBuilder builder = null;
                    for (AlbumPhoto photo : photoList) {
                        if (null != photo) {
                            if (null == builder) {
                                builder = new StringBuilder();
                            }
                            builder.append(photo.photoId);
                            builder.append(",");
                        }
                    }
                    if (null != builder) {
                        photoIds = builder.substring(0, builder.length() - 1);
                    }
                }
                messageRequest.photoIds = photoIds;
            }
            if (editRecord.visibilityChanged) {
                messageRequest.isPublic = albumData.isPublic;
            }
        }
        // 3D albums are marked on every save, not only when their template changed.
        if (albumType == 5) {
            messageRequest.is3d = Boolean.TRUE;
        }
        // An empty id means this request creates the album. On creation the template is added here
        // only if the templateChanged branch above has not already set it, and only while freshly
        // chosen photos are pending. Landscape albums (type 2) also carry the face photo id and the
        // landscape ids. A non-empty id turns the request into an update of that album.
        if (TextUtils.isEmpty(albumData.albumId)) {
            // 首次创建相册时带上模板
            if (null != editRecord && !editRecord.templateChanged && hasPendingUpload && null != albumData.template) {
                messageRequest.templateId = albumData.template.templateId;
            }
            if (albumData.type == 2) {
                messageRequest.facePhotoId = landscapePhotoId;
                messageRequest.landscapeIds = albumData.landscapeIds;
            }
        } else {
            messageRequest.albumId = albumData.albumId;
        }
        contentApi.updateAlbum(messageRequest).enqueue(new Callback<ApiResult<AlbumIdRequest>>() {
            @Override
            public void onResponse(Call<ApiResult<AlbumIdRequest>> call, Response<ApiResult<AlbumIdRequest>> response) {
                // Progress and the landing screen are closed before the result is checked, so both
                // success and failure leave them hidden.
                hideProgress();
                hideLandingContainer();
                ApiResult<AlbumIdRequest> body = response.body();
                if (null != body && body.code == 0 && null != body.data) {
                    // albumData.albumId is still empty here for a new album, because only the
                    // reload below fills it; this is how creation and update are told apart in
                    // this callback.
                    if (TextUtils.isEmpty(albumData.albumId)) {
                        // 创建了一个新的相册
                        hasPendingUpload = false;
                        // Records in PhotoAlbumPrefs that a new album exists.
                        postTask(() -> markCreated());
                        if (albumType == 1 || albumType == 2) {
                            // The first creation of each kind shows a prompt dialog after one
                            // second instead of a toast, and the prompt clears its flag so later
                            // creations just toast. Normal and landscape albums share one flag; 3D
                            // albums have their own.
                            if (PreferenceStore.getInstance(PhotoAlbumActivity.this)
                                    .getBoolean("is_first_time_create__normal_or_landscape_photo_album", true)) {
                                webView.postDelayed(() -> showNormalCreatedPrompt(), 1000L);
                            } else {
                                ToastHelper.showShort(PhotoAlbumActivity.this, "制作相册成功");
                            }
                        }
                        if (albumType == 5) {
                            if (PreferenceStore.getInstance(PhotoAlbumActivity.this)
                                    .getBoolean("is_first_time_create_3d_photo_album", true)) {
                                webView.postDelayed(() -> show3dCreatedPrompt(), 1000L);
                            } else {
                                ToastHelper.showShort(PhotoAlbumActivity.this, "制作相册成功");
                            }
                        }
                        // The album type goes with the analytics event as a readable label; any
                        // other type sends an empty map.
                        Map<String, String> maps = new HashMap<>(1);
                        switch (albumType) {
                            case 1:
                                maps.put("type", "normal");
                                break;
                            case 2:
                                maps.put("type", "landscape");
                                break;
                            case 5:
                                maps.put("type", "three_dimensions");
                                break;
                            default:
                                break;
                        }
                        Analytics.logEvent(PhotoAlbumActivity.this, "createPhotoAlbumSuccessfully", maps);
                    } else {
                        ToastHelper.showShort(PhotoAlbumActivity.this, "更新相册成功");
                    }
                    // Any stored draft is removed once the server holds the album.
                    postTask(() -> clearDraft());
                    // 更新结束后，重置编辑标记
                    if (null != editRecord) {
                        editRecord.reset();
                    }
                    // The album is reloaded using the id the server returned, and that reload
                    // fills albumData.albumId. For a newly created album this is the first time the id
                    // is known on the client.
                    loadAlbumDetail(body.data.albumId, false, false, false);
                    return;
                }
                hideLoading();
                ToastHelper.showShort(PhotoAlbumActivity.this, R.string.common_operation_failed);
                if (playMusicAfterUpload) {
                    playMusic();
                    playMusicAfterUpload = false;
                }
            }

            private void markCreated() {
                PhotoAlbumPrefs.setNewPhotoAlbum(PhotoAlbumActivity.this, true);
            }

            private void showNormalCreatedPrompt() {
                FirstTimeCreatePhotoAlbumPromptDialog.newInstance(albumType)
                        .show(getSupportFragmentManager(), "first_time_create_photo_album_prompt_dialog");
                // Only the normal and landscape prompt also inflates the edit guidance and starts
                // its bubble animation; the 3D prompt skips it.
                inflateEditGuidance();
                showEditGuidance(PhotoAlbumActivity.this);
                postTask(() -> markNormalPromptShown());
            }

            private void markNormalPromptShown() {
                PreferenceStore.getInstance(PhotoAlbumActivity.this)
                        .putBoolean2("is_first_time_create__normal_or_landscape_photo_album", false);
            }

            private void show3dCreatedPrompt() {
                FirstTimeCreatePhotoAlbumPromptDialog.newInstance(albumType)
                        .show(getSupportFragmentManager(), "first_time_create_photo_album_prompt_dialog");
                postTask(() -> mark3dPromptShown());
            }

            private void mark3dPromptShown() {
                PreferenceStore.getInstance(PhotoAlbumActivity.this).putBoolean2("is_first_time_create_3d_photo_album", false);
            }

            // Each draft key is removed only when a value is stored under it.
            private void clearDraft() {
                // 如果还存在相册草稿，那么移除
                if (null != PhotoAlbumPrefs.getPhotoAlbumDraft(PhotoAlbumActivity.this)) {
                    PreferenceStore.getInstance(PhotoAlbumActivity.this).remove2("photo_album_draft");
                }
                if (null != PhotoAlbumPrefs.getPhotoAlbumDraftEditRecord(PhotoAlbumActivity.this)) {
                    PreferenceStore.getInstance(PhotoAlbumActivity.this).remove2("photo_album_draft_edit_record");
                }
            }

            @Override
            public void onFailure(Call<ApiResult<AlbumIdRequest>> call, Throwable t) {
                // A network failure leaves albumData and the edit flags untouched, so the user can
                // press save again.
                hideLoading();
                ToastHelper.showShort(PhotoAlbumActivity.this, R.string.common_operation_failed);
                if (playMusicAfterUpload) {
                    playMusic();
                    playMusicAfterUpload = false;
                }
                hideProgress();
            }
        });
    }

    /**
     * 保存照片简介内容
     * @param data
     * @param callback
     */
    private void saveTemplateInfo(PhotoDataRequest data, Callback<ApiResult<BaseResponse>> callback) {
        // The failure toast is shown here, and the caller's callback still runs for both outcomes,
        // so the caller decides whether the save goes on.
        ContentApi contentApi = ApiClient.create(this, ContentApi.class);
        contentApi.updatePhoto(data).enqueue(new Callback<ApiResult<BaseResponse>>() {
            @Override
            public void onResponse(Call<ApiResult<BaseResponse>> call, Response<ApiResult<BaseResponse>> response) {
                ApiResult<BaseResponse> body = response.body();
                if (null == body || body.code != 0) {
                    ToastHelper.showShort(PhotoAlbumActivity.this, R.string.common_operation_failed);
                }
                if (null != callback) {
                    callback.onResponse(call, response);
                }
            }

            @Override
            public void onFailure(Call<ApiResult<BaseResponse>> call, Throwable t) {
                ToastHelper.showShort(PhotoAlbumActivity.this, R.string.common_operation_failed);
                if (null != callback) {
                    callback.onFailure(call, t);
                }
            }
        });
    }

    /**
     * 将相册详情应用到页面
     * @param amDetail 相册详情
     * @param refresh 是否只刷新数据，不重新加载 H5 页面
     * @param preview 是否为模板预览
     * @param updateMoreOperation 是否同步更新“更多”面板的数据
     */
    private void applyAlbumDetail(AlbumDetail amDetail, boolean refresh, boolean preview, boolean updateMoreOperation) {
        // A null detail leaves the screen and albumData unchanged.
        if (null == amDetail) {
            return;
        }
        albumData = amDetail;
        if (null != moreOperationFragment && updateMoreOperation) {
            moreOperationFragment.updateData(amDetail.albumId, amDetail.isFavour, amDetail.title, amDetail.shareInfo);
        }
        // Types 1 and 2 reload the page only on a full load: visitors outside preview get
        // finish=true and everyone else finish=false. Counts and the like state are refreshed on
        // every call.
        if (albumType == 1 || albumType == 2) {
            if (!refresh) {
                if (!amDetail.isAuthor && mode != 2) {
                    openAlbumUrl(amDetail.htmlUrl, amDetail.albumId, true);
                } else {
                    openAlbumUrl(amDetail.htmlUrl, amDetail.albumId, false);
                }
                // addPhotoText exists only after edit mode has been inflated; landscape albums
                // show the change-photo label because they hold one photo.
                if (null != addPhotoText) {
                    if (amDetail.type == 2) {
                        addPhotoText.setText(R.string.activity_photo_album_change_photo);
                    } else {
                        addPhotoText.setText(R.string.activity_photo_album_add_photo);
                    }
                }
            }
            if (null != rewardCountText) {
                rewardCountText.setText(NumberFormatter.formatCount(albumData.tipsNum));
            }
            updateSupportState(false);
            if (null != commentCountText) {
                commentCountText.setText(String.valueOf(amDetail.commentAmount));
            }
            // The viewing modes pick author or visitor controls from isAuthor; preview mode 2 and
            // edit mode 5 keep their current controls.
            if (mode == 4 || mode == 3 || mode == 1) {
                if (amDetail.isAuthor) {
                    setViewMode(3);
                } else {
                    setViewMode(1);
                }
            }
        }
        // 3D albums always load the page through openPreviewUrl and, outside preview, pick author
        // or visitor controls.
        if (albumType == 5) {
            openPreviewUrl(amDetail.htmlUrl, preview);
            if (!preview) {
                if (amDetail.isAuthor) {
                    setViewMode(3);
                    return;
                }
                setViewMode(1);
            }
        }
    }

    /**
     * H5 接口准备好后回调
     */
    @JavascriptInterface
    public void onJsApiReady() {
        // JavascriptInterface methods are not called on the main thread, so UI work is posted with
        // runOnUiThread. The version check runs every time, while the data bind is skipped once
        // after skipNextBind was set by a template change.
        runOnUiThread(() -> checkH5Version());
        if (skipNextBind) {
            skipNextBind = false;
            return;
        }
        runOnUiThread(() -> bindDataToWeb());
    }

    /**
     * H5 相册播放完毕后回调
     */
    @JavascriptInterface
    public void onFinish() {
        // Reached when the page calls onFinish; the landing screen is built on the main thread.
        runOnUiThread(() -> showLandingMode());
    }

    /**
     * 显示宣传页面
     */
    private void showLandingMode() {
        // The landing stub inflates on the first call only; later calls reuse its views and just
        // rerun the mode switch, fade, full-screen flags and author binding.
        ViewStub stub = (ViewStub) findViewById(R.id.activity_photo_album_landing_mode);
        if (null != stub) {
            View view = stub.inflate();
            landingContainer = (ConstraintLayout) view.findViewById(R.id.activity_photo_album_lading_container);
            // The container starts gone; setViewMode(6) shows it, and the fade then takes its
            // alpha from 0 to 1 over one second.
            ViewUtils.gone(landingContainer);
            refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.activity_photo_album_refresh);
            userAvatar = (CircleImageView) view.findViewById(R.id.activity_photo_album_user_avatar);
            userAvatar.setOnClickListener(this::openMyHome);
            userNickname = (TextView) view.findViewById(R.id.activity_photo_album_user_nickname);
            ((MaterialButton) view.findViewById(R.id.activity_photo_album_replay)).setOnClickListener(this);
            ((MaterialButton) view.findViewById(R.id.activity_photo_album_create_in_landing_mode)).setOnClickListener(this);
            recommendContainer = (ConstraintLayout) view.findViewById(R.id.activity_photo_album_recommend_container);
            ((MaterialButton) view.findViewById(R.id.activity_photo_album_share_to_we_chat_contact)).setOnClickListener(this);
            ((MaterialButton) view.findViewById(R.id.activity_photo_album_share_to_we_chat_timeline)).setOnClickListener(this);
        }
        setViewMode(6);
        if (null != landingContainer) {
            Animator fade = AnimUtils.fade(landingContainer, 1000L, 0L, new float[]{0.0F, 1.0F});
            fade.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) { }
                @Override
                public void onAnimationEnd(Animator animator) { }
                @Override
                public void onAnimationCancel(Animator animator) { }
                @Override
                public void onAnimationRepeat(Animator animator) { }
            });
            fade.start();
        }
        // 全屏显示
        View decorView = getWindow().getDecorView();
        // Full-screen flags are added to the current ones; sticky immersive mode is added only
        // from KitKat, where that flag exists.
        int uiOptions = decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                ? uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : uiOptions);
        if (null != albumData.author) {
            if (null != userAvatar) {
                GlideImageLoader.loadImageWithPlaceholder(this, userAvatar, albumData.author.avatarUrl, 0);
            }
            if (null != userNickname) {
                userNickname.setText(getResources().getString(R.string.activity_photo_album_creator, albumData.author.nickname));
            }
        }
        if (null != refreshLayout && null != recommendContainer) {
            // The recommendation list is placed in recommendContainer and also serves as the
            // load-more listener; pull-to-refresh is switched off, so only loading more at the
            // bottom works.
            AlbumSquareListFragment listFragment = new AlbumSquareListFragment(false, false);
            listFragment.attach2(getSupportFragmentManager(), recommendContainer);
            refreshLayout.setEnableRefresh(false);
            refreshLayout.setRefreshFooter(new ClassicsFooter(this));
            refreshLayout.setOnLoadMoreListener(listFragment);
        }
    }

    /**
     * 创建一个 3D 漫游相册
     */
    @JavascriptInterface
    public void onCreate3dPhotoAlbum() {
        // The page's create request goes through the same login check and photo choice as the
        // native create button.
        runOnUiThread(() -> openCreatePhoto());
    }

    /**
     * 更换 3D 漫游相册的模板
     */
    @JavascriptInterface
    public void onChange3dPhotoAlbumTemplate() {
        // Marks the template changed and saves at once; for 3D albums updateAlbum sends the
        // template-changed marker instead of a template id.
        if (null == editRecord) {
            editRecord = new AlbumEditRecord();
        }
        editRecord.markTemplateChanged();
        updateAlbum(-1);
    }

    /**
     * 分享 3D 漫游相册
     */
    @JavascriptInterface
    public void onShare3dPhotoAlbum() {
        // Shares with the current share data; without it the failure toast is shown.
        runOnUiThread(() -> shareToWeChatContact(albumData.shareInfo));
    }

    /**
     * 播放相册配置的背景音乐
     */
    private void playMusic() {
        if (null == webView) {
            return;
        }
        // Music is controlled by the page's temindex object; a javascript: URL runs the call in
        // the page already loaded.
        webView.loadUrl("javascript:temindex.playMusic()");
    }

    /**
     * Restarts music and clears the flag, so when several callbacks on the same path reach this
     * the music is started only once.
     */
    private void resumeMusicAfterUpload() {
        if (playMusicAfterUpload) {
            playMusic();
            playMusicAfterUpload = false;
        }
    }

    /**
     * 暂停播放相册配置的背景音乐
     */
    private void pauseMusic() {
        if (null == webView) {
            return;
        }
        webView.loadUrl("javascript:temindex.pauseMusic()");
    }

    /**
     * 显示播放/暂停音乐按钮
     */
    final void showMusicButton() {
        if (null == webView) {
            return;
        }
        webView.loadUrl("javascript:temindex.showMusicBtn()");
    }

    /**
     * 隐藏播放/暂停音乐按钮
     */
    final void hideMusicButton() {
        if (null == webView) {
            return;
        }
        webView.loadUrl("javascript:temindex.hideMusicBtn()");
    }

    /**
     * 将相册数据传给 H5
     */
    private void bindDataToWeb() {
        // albumData is turned into JSON with Gson, escaped by escapeJson and passed to
        // temindex.bindData as a single-quoted string. If serialization throws, json stays null
        // and the page receives the text null.
        if (null == webView) {
            return;
        }
        String json = null;
        try {
            json = NBSGsonInstrumentation.toJson(new Gson(), albumData);
            if (json != null) {
                StringBuffer escaped = new StringBuffer();
                escapeJson(json, escaped);
                json = escaped.toString();
            }
        } catch (Exception e) { }
        webView.loadUrl(String.format("javascript:temindex.bindData('%s')", json));
    }

    /**
     * 转义字符串，以便放入 JS 字符串中
     *
     * @param input
     * @param sb
     */
    private static void escapeJson(String input, StringBuffer sb) {
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            switch (c) {
                case '\"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '/':
                    sb.append("\\/");
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    if (c >= '\0' && c <= '\u001F' || c >= '\u007F' && c <= '\u009F' || c >= '\u2000' && c <= '\u20FF') {
                        String hex = Integer.toHexString(c);
                        sb.append("\\u");
                        for (int j = 0; j < 4 - hex.length(); ++j) {
                            sb.append('0');
                        }
                        sb.append(hex.toUpperCase());
                    } else {
                        sb.append(c);
                    }
            }
        }
    }

    /**
     * 获取 H5 版本信息
     */
    private void checkH5Version() {
        // evaluateJavascript exists from KitKat on, so older systems skip the version check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        webView.evaluateJavascript("javascript:temindex.getH5VersionInfo()", value -> logH5Version(value));
    }

    /**
     * @param version H5 版本号
     */
    private static void logH5Version(String version) {
        AdEventTracker.logInfo();
    }

    /**
     * @param url 要加载的地址
     */
    private void loadWebUrl(String url) {
        if (null == webView) {
            return;
        }
        // The host is recorded before loading so isAlbumPageUrl can keep later links to the same
        // host inside the WebView.
        albumHost = Uri.parse(url).getHost();
        webView.loadUrl(url);
    }

    /**
     * @param url 页面内跳转的地址
     * @return 是否与相册页面属于同一主机
     */
    private boolean isAlbumPageUrl(String url) {
        // Only http or https URLs whose host matches the recorded one, ignoring case, count as
        // album pages; with an empty URL or no recorded host the answer is false and the link goes
        // to the system.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(albumHost)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (!"https".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme)) {
            return false;
        }
        return albumHost.equalsIgnoreCase(uri.getHost());
    }

    /**
     * 加载相册页面
     * @param url 相册页面地址
     * @param albumId 相册 ID
     * @param finish 是否显示播放完毕的状态
     */
    private void openAlbumUrl(String url, String albumId, boolean finish) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(albumId)) {
            return;
        }
        // ?id= is added only when the URL lacks it, then the finish flag and the app version
        // follow. Example: page with id 42 and finish true becomes
        // page?id=42&finish=true&appVersion=2.5.2.
        url = url.contains("?id=") ? url : url + "?id=" + albumId;
        url += ("&finish=" + finish);
        url += ("&appVersion=" + "2.5.2");
        loadWebUrl(url);
    }

    private void openPreviewUrl(String url, boolean preview) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The query continues with & if the URL already has ?id=, otherwise it starts with ?.
        // Example: page?id=7 becomes page?id=7&appVersion=2.5.2&isPreview=false.
        url += url.contains("?id=") ? "&" : "?";
        url += ("appVersion=" + "2.5.2");
        url += ("&isPreview=" + Boolean.toString(preview));
        loadWebUrl(url);
    }

    private boolean hasUnsavedChanges() {
        // True when any of the six edit flags is set; a null record counts as nothing to save.
        // Both the save button and the back-press dialog rely on this.
        return editRecord != null && (editRecord.titleEdited ||
                editRecord.templateChanged ||
                editRecord.musicChanged ||
                editRecord.photosChanged ||
                editRecord.descriptionsEdited ||
                editRecord.visibilityChanged);
    }

    /**
     * 打赏：未登录则引导登录；支持打赏时展示打赏明细或打赏面板，否则展示下载引导弹窗
     */
    private void onRewardClick() {
        // A logged-out user goes to login with request 4, and onActivityResult calls this method
        // again after a successful login.
        if (!SessionManager.getInstance(this).isLoggedIn()) {
            try {
                LoginActivity.startForResult(this, 4);
                return;
            } catch (Exception e) {
                ToastHelper.showLong(this, R.string.common_operation_failed);
                return;
            }
        }
        if (null == albumData) {
            return;
        }
        // With tipping supported, the album's author opens the reward detail screen and everyone
        // else gets the reward sheet, which reports success back through onRewardSuccess.
        if (albumData.isSupportTips) {
            if (albumData.isAlbumAuthor) {
                Intent intent = new Intent(this, PariseDetailActivity.class);
                intent.putExtra(PariseDetailActivity.userKey, albumData.author.authorId);
                intent.putExtra(PariseDetailActivity.albumKey, albumData.albumId);
                startActivity(intent);
                return;
            }
            // 展示打赏方式面板
            pariseFragment = BottomPariseFragment.newInstance(albumData.albumId);
            pariseFragment.listener = this;
            pariseFragment.show(getSupportFragmentManager(), null);
            return;
        }
        // Without tipping support a guidance dialog is shown: the album's author gets two choices,
        // the main screen or the submission album screen, and others only the first.
        Analytics.logEvent(this, "templatePageShowDownloadAppGuidanceDialog");
        if (albumData.isAlbumAuthor) {
            FailSelectDialog failSelect = new FailSelectDialog(getResources().getString(R.string.dialog_fail_parise_title),
                    getResources().getString(R.string.dialog_fail_parise_content),
                    getResources().getString(R.string.dialog_fail_parise_action_text));
            failSelect.listener = new FailSelectDialog.FailSelectListener() {
                @Override
                public final void onConfirm() {
                    Analytics.logEvent(PhotoAlbumActivity.this, "downloadAppGuidanceDialogDownloadApp");
                    startActivity(new Intent(PhotoAlbumActivity.this, MainActivity.class));
                }

                @Override
                public final void onCancel() {
                    Analytics.logEvent(PhotoAlbumActivity.this, "downloadAppGuidanceDialogToSquare");
                    startActivity(new Intent(PhotoAlbumActivity.this, SubmissionAlbumActivity.class));
                }
            };
            failSelect.show(getSupportFragmentManager(), "base_fail_dialog");
            return;
        }
        FailDialog failDialog = new FailDialog(getResources().getString(R.string.dialog_fail_parise_title),
                getResources().getString(R.string.dialog_fail_parise_content),
                getResources().getString(R.string.dialog_fail_parise_action_text));
        failDialog.listener = new FailDialog.ConfirmListener() {
            @Override
            public final void onConfirm() {
                Analytics.logEvent(PhotoAlbumActivity.this, "downloadAppGuidanceDialogDownloadApp");
                startActivity(new Intent(PhotoAlbumActivity.this, MainActivity.class));
            }
        };
        failDialog.show(getSupportFragmentManager(), "base_fail_dialog");
    }

    /**
     * 分享到微信
     * @param shareInfo 分享数据
     */
    private void shareToWeChatContact(ShareInfo shareInfo) {
        if (null == shareInfo) {
            ToastHelper.showLong(this, R.string.common_operation_failed);
            return;
        }
        // Registering here makes onShareResponse receive the result of this share.
        WeChatSdkResponseListenerManager.open().add(this);
        ShareHelper.shareWebPage(this, shareInfo, 0);
    }

    /**
     * 跳转评论页面，需要先判断用户是否登录
     */
    private void openComments() {
        if (!SessionManager.getInstance(this).isLoggedIn()) {
            try {
                LoginActivity.startForResult(this, 5);
                return;
            } catch (Exception e) {
                ToastHelper.showLong(this, R.string.common_operation_failed);
                return;
            }
        }
        if (null == albumData) {
            return;
        }
        InteractionActivity.start(this, albumData.albumId, albumData.coverImgUrl, albumData.title,
                albumData.commentAmount, albumData.likeAmount, albumData.shareAmount);
        // reloadOnResume makes onResume refresh the album counts after the comment screen closes.
        reloadOnResume = true;
    }

    /**
     * 展示创建相册时选择照片的面板
     */
    private void openCreatePhoto() {
        // A logged-out user goes to login with request 3, and onActivityResult calls this again
        // after success.
        if (!SessionManager.getInstance(this).isLoggedIn()) {
            try {
                LoginActivity.startForResult(this, 3);
                return;
            } catch (Exception e) {
                ToastHelper.showLong(this, R.string.common_operation_failed);
                return;
            }
        }
        // The sheet offers the camera with TAKE_PHOTO_FOR_CREATE or the media selector; each
        // choice, and the button tap itself, is logged with the album type label.
        new ChoosePhotoBottomSheetFragment(new ChoosePhotoBottomSheetFragment.ChoosePhotoListener() {
            @Override
            public final void onTakePhoto() {
                takePhoto(TAKE_PHOTO_FOR_CREATE);
                Map<String, String> maps = new HashMap<>(1);
                switch (albumType) {
                    case 1:
                        maps.put("type", "normal");
                        break;
                    case 2:
                        maps.put("type", "landscape");
                        break;
                    case 5:
                        maps.put("type", "three_dimensions");
                        break;
                    default:
                        break;
                }
                Analytics.logEvent(PhotoAlbumActivity.this, "choosePhotoDialogTakePhoto", maps);
            }

            @Override
            public final void onChooseFromAlbum() {
                selectPhotosForCreate();
                Map<String, String> maps = new HashMap<>(1);
                switch (albumType) {
                    case 1:
                        maps.put("type", "normal");
                        break;
                    case 2:
                        maps.put("type", "landscape");
                        break;
                    case 5:
                        maps.put("type", "three_dimensions");
                        break;
                    default:
                        break;
                }
                Analytics.logEvent(PhotoAlbumActivity.this, "choosePhotoDialogSelectPhoto", maps);
            }
        }).show(getSupportFragmentManager(), ChoosePhotoBottomSheetFragment.class.getSimpleName());

        Map<String, String> maps = new HashMap<>(1);
        switch (albumType) {
            case 1:
                maps.put("type", "normal");
                break;
            case 2:
                maps.put("type", "landscape");
                break;
            case 5:
                maps.put("type", "three_dimensions");
                break;
            default:
                break;
        }
        Analytics.logEvent(this, "createPhotoAlbumButtonClicked", maps);
    }

    /**
     * 进入编辑模式
     */
    private void openEditMode() {
        // The edit stub must be inflated before setViewMode(5), which shows the controls it
        // contains. Panel setup runs after the edit record exists, because the panels take that
        // record. A record that already exists (the restored draft's flags, or flags a save has
        // reset) is kept, so a resumed draft's edits are still sent on save.
        initEditModeViews();
        // From here mode is 5, so onBackPressed treats back as leaving the editor.
        setViewMode(5);
        if (null == editRecord) {
            editRecord = new AlbumEditRecord();
        }
        postTask(() -> initPanels());
        // On a first edit the guidance overlay is hidden and the first-time flag cleared;
        // otherwise panel 0 opens at once.
        if (PhotoAlbumPrefs.isFirstTimeEditPhotoAlbum(this)) {
            ViewUtils.gone(guidanceContainer);
            postTask(() -> markEditGuidanceShown());
        } else {
            showPanel(0);
        }
        // 没有展示过新手引导就展示
        if (!PhotoAlbumPrefs.hasShownCreatePhotoAlbumGuidance(this)) {
            PhotoAlbumGuide.showEditAlbumGuide(this);
            postTask(() -> markGuidanceShown());
        }
        postTask(() -> bindPanelData());
    }

    /**
     * 初始化面板，只初始化一次；模板列表为空时向后台请求
     */
    private void initPanels() {
        if (!adapterInitialized) {
            // The panels are pages 0, 1 and 2 in this order, matching the indices used by the tab
            // clicks, showPanel and updatePanelTabs.
            List<Fragment> fragments = new ArrayList<>();
            // The panels are built from albumData as it is now; bindPanelData later points the
            // photo panel at the current objects again.
            albumFragment = AddPhotoAlbumFragment.newInstance(albumData, editRecord);
            templateFragment = TemplateSelectFragment.newInstance(albumData.type, albumData.template);
            musicFragment = MusicSelectFragment.newInstance(albumData.audio);
            fragments.add(albumFragment);
            fragments.add(templateFragment);
            fragments.add(musicFragment);
            PhotoPagerAdapter adapter = new PhotoPagerAdapter(getSupportFragmentManager(), fragments);
            viewPager.setAdapter(adapter);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Swiping between panels also moves the tab highlight.
                    updatePanelTabs(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            adapterInitialized = true;
        }
        // When no templates are held yet, page 0 of the album type's templates is fetched; the
        // change-template button does nothing until it arrives.
        if (null == templateList || templateList.size() == 0) {
            ApiClient.create(this, ContentApi.class).getTemplateList(1, 20, 0, albumData.type)
                    .enqueue(new Callback<ApiResult<PageResult<AlbumTemplate>>>() {
                        @Override
                        public void onResponse(Call<ApiResult<PageResult<AlbumTemplate>>> call,
                                Response<ApiResult<PageResult<AlbumTemplate>>> response) {
                            ApiResult<PageResult<AlbumTemplate>> body = response.body();
                            if (null != body && body.code == 0) {
                                // An empty row list leaves templateList as it was, and a non-zero
                                // code only toasts.
                                if (null != body.data && null != body.data.rows && body.data.rows.size() != 0) {
                                    templateList = new ArrayList<>(body.data.rows);
                                }
                            } else {
                                ToastHelper.showShort(PhotoAlbumActivity.this, R.string.common_operation_failed);
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiResult<PageResult<AlbumTemplate>>> call, Throwable t) {
                            ToastHelper.showShort(PhotoAlbumActivity.this, R.string.common_operation_failed);
                        }
                    });
        }
    }

    /**
     * 填充面板需要的数据
     */
    private void bindPanelData() {
        if (null == albumFragment || null == albumData) {
            return;
        }
        // Points the photo panel and its grid at the current albumData and editRecord objects, so
        // flags set there are the ones hasUnsavedChanges and updateAlbum read, then refreshes the
        // grid.
        albumFragment.album = albumData;
        if (null != editRecord) {
            albumFragment.albumEdit = editRecord;
            if (null != albumFragment.photoGrid) {
                albumFragment.photoGrid.editRecord = editRecord;
            }
        }
        albumFragment.setPhotos(albumData.photoList);
    }

    /**
     * 更新面板标签的选中状态，-1 表示全部未选中
     */
    private void updatePanelTabs(int position) {
        if (null == addPhotoText || null == selectTemplateText || null == selectMusicText) {
            return;
        }
        // For 0, 1 or 2 exactly one tab gets its indicator and the highlight color; any other
        // value, such as the -1 from finishEditAnimation, clears all three.
        switch (position) {
            case 0:
                ViewUtils.show(addPhotoIndicator);
                addPhotoText.setTextColor(Color.parseColor("#FFFFE116"));
                ViewUtils.hide(selectTemplateIndicator);
                selectTemplateText.setTextColor(Color.WHITE);
                ViewUtils.hide(selectMusicIndicator);
                selectMusicText.setTextColor(Color.WHITE);
                break;
            case 1:
                ViewUtils.hide(addPhotoIndicator);
                addPhotoText.setTextColor(Color.WHITE);
                ViewUtils.show(selectTemplateIndicator);
                selectTemplateText.setTextColor(Color.parseColor("#FFFFE116"));
                ViewUtils.hide(selectMusicIndicator);
                selectMusicText.setTextColor(Color.WHITE);
                break;
            case 2:
                ViewUtils.hide(addPhotoIndicator);
                addPhotoText.setTextColor(Color.WHITE);
                ViewUtils.hide(selectTemplateIndicator);
                selectTemplateText.setTextColor(Color.WHITE);
                ViewUtils.show(selectMusicIndicator);
                selectMusicText.setTextColor(Color.parseColor("#FFFFE116"));
                break;
            default:
                ViewUtils.hide(addPhotoIndicator);
                addPhotoText.setTextColor(Color.WHITE);
                ViewUtils.hide(selectTemplateIndicator);
                selectTemplateText.setTextColor(Color.WHITE);
                ViewUtils.hide(selectMusicIndicator);
                selectMusicText.setTextColor(Color.WHITE);
                break;
        }
    }

    /**
     * 上传本地照片后保存相册
     * @param finishOnFailure 失败时是否关闭页面
     * @param landscapePhotoId 横板照片的照片 ID
     */
    private void uploadAlbumPhotos(boolean finishOnFailure, int landscapePhotoId) {
        // An existing album id shows the update progress, otherwise the create progress.
        if (null != albumData && !TextUtils.isEmpty(albumData.albumId)) {
            showUpdateProgress();
        } else {
            showCreateProgress();
        }
        List<AlbumPhoto> photos = albumData.photoList;
        List<String> paths = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // Photos whose imgUrl does not start with http are local files; their paths and
        // descriptions are collected in matching order, for the upload and for the swap back in
        // uploadPhotoFiles.
        for (AlbumPhoto p : photos) {
            if (null == p) {
                continue;
            }
            String url = p.imgUrl;
            if (!url.startsWith("http") && !url.startsWith("https")) {
                paths.add(url);
                names.add(p.content);
            }
        }
        // Set before any request, so whichever callback ends the save restarts music once.
        playMusicAfterUpload = true;
        // When there is nothing local to upload, the save goes straight to updateAlbum.
        // Descriptions are saved first only if they were edited (descriptionsEdited).
        if (paths.size() == 0) {
            // 相册更新前，更新图片简介描述
            if (null != editRecord && editRecord.descriptionsEdited) {
                saveTemplateInfoFromPhotos(new Callback<ApiResult<BaseResponse>>() {
                    @Override
                    public void onResponse(Call<ApiResult<BaseResponse>> call, Response<ApiResult<BaseResponse>> response) {
                        updateAlbum(landscapePhotoId);
                    }

                    @Override
                    public void onFailure(Call<ApiResult<BaseResponse>> call, Throwable t) {
                        // If saving descriptions fails, the save stops and the progress is hidden.
                        hideProgress();
                        hideLoading();
                        resumeMusicAfterUpload();
                    }
                });
                return;
            }
            updateAlbum(landscapePhotoId);
            return;
        }
        // Local files exist, so they are uploaded first and uploadPhotoFiles continues the save.
        uploadPhotoFiles(finishOnFailure, paths, names);
    }

    /**
     * 上传本地照片文件
     * @param finishOnFailure 失败时是否关闭页面
     * @param photos 本地照片路径
     * @param descs 照片简介
     */
    private void uploadPhotoFiles(boolean finishOnFailure, List<String> photos, List<String> descs) {
        // An empty path list is handled like a failed upload.
        if (photos.size() == 0) {
            ToastHelper.showShort(this, R.string.common_upload_photo_failed);
            if (finishOnFailure) {
                finish();
                return;
            }
            hideLoading();
            hideProgress();
            return;
        }
        // Landscape albums again use the full-length photo endpoint, other types the plain photo
        // endpoint.
        String url = albumData.type == 2 ? ApiClient.baseUrl(this) + "api/photo/app/add_full_length_photo"
                : ApiClient.baseUrl(this) + "api/photo/app/add_photo";
        PhotoUploader.uploadPhotos(this, url, photos, new net.gotev.uploadservice.r() {
            @Override
            public final void a(Context context) {
                hideProgress();
                ToastHelper.showShort(context, R.string.common_upload_photo_failed);
                if (finishOnFailure) {
                    finish();
                    return;
                }
                resumeMusicAfterUpload();
                hideLoading();
            }

            @Override
            public final void a(Context context, k uploadInfo) {
                // i counts how many local photos have been swapped for upload results so far.
                int i = 0;
                if (null == uploadInfo) {
                    hideProgress();
                    ToastHelper.showShort(context, R.string.common_upload_photo_failed);
                    if (finishOnFailure) {
                        finish();
                        return;
                    }
                    resumeMusicAfterUpload();
                    hideLoading();
                    return;
                }
                if (albumData.type == 2) {
                    PhotoResultWrapper r1 = NBSGsonInstrumentation.fromJson(new Gson(), uploadInfo.a(),
                            PhotoResultWrapper.class);
                    if (null == r1) {
                        hideProgress();
                        ToastHelper.showShort(context, R.string.common_upload_photo_failed);
                        if (finishOnFailure) {
                            finish();
                            return;
                        }
                        resumeMusicAfterUpload();
                        hideLoading();
                        return;
                    }
                    if (r1.code != 0) {
                        hideProgress();
                        ToastHelper.showLong(context, r1.message);
                        if (finishOnFailure) {
                            finish();
                            return;
                        }
                        resumeMusicAfterUpload();
                        hideLoading();
                        return;
                    }
                    // Landscape uploads go on with the face photo id and request code 2, so
                    // uploadFaceLandscape keeps the current album id instead of clearing it.
                    FaceInfo face = r1.photo.photo;
                    uploadFaceLandscape(finishOnFailure, 2, face.facePhotoId, albumData.landscapeIds, face.faceNum);
                    return;
                }
                AlbumDetailResponse r2 = NBSGsonInstrumentation.fromJson(new Gson(), uploadInfo.a(),
                        AlbumDetailResponse.class);
                if (null != r2 && r2.code == 0) {
                    // 用上传后的照片替换本地照片，并保留照片简介
                    List<AlbumPhoto> newPhotos = r2.data.photoList;
                    List<AlbumPhoto> oldPhotos = albumData.photoList;
                    List<AlbumPhoto> newAlbumPhotos = new ArrayList<>();
                    // Local photos are swapped, in list order, for the uploaded results, and each
                    // keeps its description. Remote photos are kept by matching their URL.
                    // Example: [local A, remote B, local C] becomes [uploaded[0] with A's text, B,
                    // uploaded[1] with C's text]. This relies on r2.data.photoList listing the
                    // uploads in the same order as the paths that were sent.
                    for (AlbumPhoto p : oldPhotos) {
                        if (null != p) {
                            if (!p.imgUrl.startsWith("http") && !p.imgUrl.startsWith("https")) {
                                AlbumPhoto photo = newPhotos.get(i);
                                photo.content = descs.get(i);
                                newAlbumPhotos.add(photo);
                                i++;
                                continue;
                            }
                            newAlbumPhotos.add(findPhotoByUrl(albumData.photoList, p.imgUrl));
                        }
                    }
                    albumData.photoList = newAlbumPhotos;
                    // Edited descriptions are saved against the new photo ids before the album. If
                    // that request fails the whole save restarts from uploadAlbumPhotos, which
                    // collects only photos whose imgUrl still does not start with http.
                    if (null != editRecord && editRecord.descriptionsEdited) {
                        saveTemplateInfoFromPhotos(new Callback<ApiResult<BaseResponse>>() {
                            @Override
                            public void onResponse(Call<ApiResult<BaseResponse>> call, Response<ApiResult<BaseResponse>> response) {
                                updateAlbum(-1);
                            }

                            @Override
                            public void onFailure(Call<ApiResult<BaseResponse>> call, Throwable t) {
                                uploadAlbumPhotos(finishOnFailure, -1);
                            }
                        });
                        return;
                    }
                    updateAlbum(-1);
                    return;
                }
                hideProgress();
                ToastHelper.showShort(context, R.string.common_upload_photo_failed);
                if (finishOnFailure) {
                    finish();
                    return;
                }
                resumeMusicAfterUpload();
                hideLoading();
            }

            @Override
            public final void b(Context context) {
                hideProgress();
                ToastHelper.showShort(context, R.string.common_upload_photo_failed);
                if (finishOnFailure) {
                    finish();
                    return;
                }
                resumeMusicAfterUpload();
                hideLoading();
            }
        });
    }

    private void saveTemplateInfoFromPhotos(@Nullable Callback<ApiResult<BaseResponse>> callback) {
        // Builds the id-to-description JSON from the current photo list.
        String data = buildPhotoJson(albumData.photoList);
        // If no photo has a non-empty description, no request is sent and the callback is
        // called directly.
        if (TextUtils.isEmpty(data)) {
            if (null != callback) {
                callback.onResponse(null, null);
            }
            return;
        }
        PhotoDataRequest json = new PhotoDataRequest();
        json.photoData = data;
        saveTemplateInfo(json, callback);
    }

    /**
     * 生成照片 ID 到照片简介的 JSON
     */
    private static String buildPhotoJson(List<AlbumPhoto> photos) {
        // Maps each photo id, as a string key, to its non-empty description; a repeated id keeps
        // the last text. Example: photo 11 with "Beach" and photo 12 without text give
        // {"11":"Beach"}. When no photo has text the result is null, which the caller treats as
        // nothing to save.
        if (null == photos || photos.size() == 0) {
            return null;
        }
        JSONObject obj = null;
        for (AlbumPhoto photo : photos) {
            if (null != photo && !TextUtils.isEmpty(photo.content)) {
                if (null == obj) {
                    obj = new JSONObject();
                }
                try {
                    obj.put("" + photo.photoId, photo.content);
                } catch (Exception e) { }
            }
        }
        return null == obj ? null : NBSJSONObjectInstrumentation.toString(obj);
    }

    /**
     * View modes: 1 visitor viewing, 2 template preview, 3 author viewing, 5 editing, 6 landing
     * screen. Each branch shows and hides the full set of controls for that mode.
     */
    private void setViewMode(int mode) {
        // The stored mode is what onBackPressed and the load callbacks read, so after this call
        // start modes 4 and 7 are replaced by a view mode.
        if (this.mode != mode) {
            this.mode = mode;
        }
        switch (mode) {
            // 浏览模式
            case 1:
                ViewUtils.show(moreOperationButton);
                ViewUtils.gone(saveButton);
                ViewUtils.gone(editButton);
                hideEditPanelButtons();
                ViewUtils.gone(landingContainer);
                ViewUtils.show(landingBackground);
                ViewUtils.show(viewModeContainer);
                showViewModeButtons();
                break;

            // 模板预览模式
            case 2:
                ViewUtils.gone(moreOperationButton);
                hideEditButtons();
                ViewUtils.gone(editButton);
                hideEditPanelButtons();
                ViewUtils.gone(landingContainer);
                ViewUtils.show(landingBackground);
                ViewUtils.gone(viewModeContainer);
                ViewUtils.show(saveButton);
                break;

            // 作者浏览模式
            case 3:
                ViewUtils.show(moreOperationButton);
                hideEditButtons();
                ViewUtils.gone(saveButton);
                hideEditPanelButtons();
                ViewUtils.gone(landingContainer);
                ViewUtils.show(landingBackground);
                ViewUtils.show(viewModeContainer);
                ViewUtils.show(editButton);
                break;

            // 编辑模式
            case 5:
                ViewUtils.gone(moreOperationButton);
                hideEditButtons();
                ViewUtils.gone(saveButton);
                ViewUtils.gone(editButton);
                ViewUtils.gone(viewModeContainer);
                ViewUtils.gone(landingContainer);
                ViewUtils.show(landingBackground);
                showEditPanelButtons();
                break;

            // 宣传页
            case 6:
                // The landing mode touches only three views, so the viewing controls behind it
                // keep their last state until replay.
                ViewUtils.gone(moreOperationButton);
                ViewUtils.gone(landingBackground);
                ViewUtils.show(landingContainer);
                break;

            default:
                break;
        }
    }

    private void showViewModeButtons() {
        ViewUtils.show(createText);
        ViewUtils.show(createWaveView);
    }

    private void hideEditButtons() {
        ViewUtils.gone(createText);
        ViewUtils.gone(createWaveView);
    }

    private void showEditPanelButtons() {
        ViewUtils.show(controlContainer);
        ViewUtils.show(changeTemplateShadow);
        startPanelAnimation();
    }

    private void hideEditPanelButtons() {
        ViewUtils.gone(controlContainer);
        ViewUtils.gone(changeTemplateShadow);
        ViewUtils.gone(viewPager);
        stopPanelAnimation();
    }

    private void startPanelAnimation() {
        // 调整样式按钮的脉冲动画
        if (null == panelAnimator) {
            // The pulse is built on first use and reused, and a running pulse is not restarted.
            panelAnimator = AnimUtils.pulse(changeTemplateShadow, 1.0F, 0.8F, 1.0F);
        }
        if (panelAnimator.isRunning()) {
            return;
        }
        panelAnimator.start();
    }

    private void stopPanelAnimation() {
        if (null != panelAnimator && panelAnimator.isRunning()) {
            // end() jumps the pulse to its final values, so the button is not left part-way
            // through a pulse.
            panelAnimator.end();
        }
    }

    /**
     * 显示面板
     * @param position 面板位置
     */
    private void showPanel(int position) {
        // The slide-in runs only while no panel is up, with the pager's height as the distance;
        // panelShown becomes true only when the fade ends.
        if (!panelShown) {
            slidePanelIn(viewPager.getHeight());
        }
        updatePanelTabs(position);
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, false);
        }
        // The change-template pulse stops while a panel is open and starts again in
        // finishEditAnimation.
        stopPanelAnimation();
    }

    /**
     * 隐藏面板
     * @param listener 动画结束后额外的操作
     */
    private void finishEditAnimation(Animator.AnimatorListener listener) {
        // The extra listener is attached to the slide-out, so it runs only when a panel was
        // actually up; with no panel shown it is never called.
        if (panelShown && null != viewPager) {
            slidePanelOut(viewPager.getHeight(), listener);
        }
        updatePanelTabs(-1);
        startPanelAnimation();
    }

    private void launchMediaSelector(int requestCode, int maxCount, String confirmCopyWriting, boolean showCamera) {
        // The media selector is a shared launcher instance configured here per call; the result
        // comes back to onActivityResult with the given request code.
        MediaSelector.Builder builder = MediaSelector.builder();
        builder.maxCount = maxCount;
        builder.confirmText = confirmCopyWriting;
        builder.showCamera = showCamera;
        MediaSelector mediaSelector = builder.build();
        MediaLauncher launcher = MediaLauncher.getInstance(this);
        launcher.selector = mediaSelector;
        launcher.requestCode = requestCode;
        launcher.launch();
    }

    /**
     * @param flag 点赞请求进行中为 true，结束为 false
     */
    protected final void setSupportingFlag(boolean flag) {
        // Assigning the flag is the only effect; onClick reads it to block overlapping like
        // requests.
        if (supportingFlag == flag) {
            return;
        }
        supportingFlag = flag;
    }

    private void refreshReward() {
        if (null == albumData) {
            return;
        }
        // Shows tipsNum plus one without changing albumData; for example tipsNum 9 shows the
        // formatted 10.
        int rewards = albumData.tipsNum;
        if (null != rewardCountText) {
            rewardCountText.setText(NumberFormatter.formatCount(++rewards));
        }
    }

    /**
     * 更新点赞状态
     * @param stateCount 是否切换点赞状态并更新数量
     */
    protected final void updateSupportState(boolean stateCount) {
        if (null == albumData) {
            return;
        }
        // With stateCount true the like flag is flipped and the count moved by one in albumData;
        // for example liked with 5 likes becomes not liked with 4. With false the stored count is
        // only displayed. The button image follows the final flag in both cases.
        if (stateCount) {
            int likeCount = albumData.likeAmount;
            if (albumData.like) {
                --likeCount;
                albumData.likeAmount = likeCount;
                albumData.like = false;
            } else {
                ++likeCount;
                albumData.likeAmount = likeCount;
                albumData.like = true;
            }
            if (null != supportCountText) {
                supportCountText.setText(NumberFormatter.formatCount(likeCount));
            }
        } else {
            if (null != supportCountText) {
                supportCountText.setText(NumberFormatter.formatCount(albumData.likeAmount));
            }
        }
        if (null != supportButton) {
            if (albumData.like) {
                supportButton.setChecked(true);
                supportButton.setBackgroundResource(R.mipmap.activity_photo_album_support_select);
                return;
            }
            supportButton.setChecked(false);
            supportButton.setBackgroundResource(R.mipmap.activity_photo_album_support);
        }
    }

    /**
     * 用新照片替换相册内容并重新创建相册
     */
    private void replaceAlbumPhotos(List<AlbumPhoto> photos) {
        // Clearing the id makes updateAlbum create a new album rather than update one.
        // hasPendingUpload lets the template go with it, and the photosChanged flag makes the new
        // photo ids go along too.
        hasPendingUpload = true;
        if (null != albumData.photoList) {
            albumData.photoList.clear();
        }
        albumData.photoList = photos;
        // A new record drops any earlier edit flags, leaving only the photos flag.
        editRecord = new AlbumEditRecord();
        editRecord.markPhotosChanged();
        albumData.albumId = null;
        // Types 1 and 2 inflate the viewing controls if needed and show the author view for the
        // album being made.
        if (albumType == 1 || albumType == 2) {
            initViewModeViews();
            setViewMode(3);
        }
        uploadAlbumPhotos(false, -1);
    }

    /**
     * Landscape albums hold a single photo, so new photos replace the list. Other types append. The
     * photo flag is set on the current edit record.
     */
    private void appendAlbumPhotos(List<AlbumPhoto> photos) {
        if (photos.size() == 0) {
            return;
        }
        if (albumData.type == 2) {
            albumData.photoList = photos;
        } else {
            // For the other types photoList is appended to in place, so it must not be null here.
            albumData.photoList.addAll(photos);
        }
        if (null == editRecord) {
            editRecord = new AlbumEditRecord();
        }
        editRecord.markPhotosChanged();
        if (null != albumFragment) {
            // The photo panel shows the new list if it has been built.
            albumFragment.setPhotos(albumData.photoList);
        }
    }

    /**
     * 更新面板模板
     * @param template 选中的模板
     */
    private void applyTemplate(AlbumTemplate template) {
        // Each panel helper does nothing until initPanels has created its fragment.
        if (null == templateFragment) {
            return;
        }
        templateFragment.updateTemplate(template);
    }

    private void stopMusicPreview() {
        // Stops any track the music panel is previewing.
        if (null == musicFragment) {
            return;
        }
        musicFragment.stopPlayback();
    }

    private void applyMusic(AudioTrack music) {
        if (null == musicFragment) {
            return;
        }
        musicFragment.updateMusic(music);
    }

    private void slidePanelIn(int screenH) {
        // The pager is made visible when its fade starts, and panelShown becomes true only when
        // that fade ends.
        Animator slide = AnimUtils.slide(viewPager, 500L, 100L, 0, screenH, 0.0F);
        Animator fade = AnimUtils.fade(viewPager, 500L, 100L, new float[]{0.0F, 1.0F});
        AnimatorSet set = new AnimatorSet();
        set.playTogether(slide, fade);
        fade.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                ViewUtils.show(viewPager);
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                panelShown = true;
            }
            @Override
            public void onAnimationCancel(Animator animation) { }
            @Override
            public void onAnimationRepeat(Animator animation) { }
        });
        set.start();
    }

    private void slidePanelOut(int screenH, Animator.AnimatorListener listener) {
        // The pager is set gone and panelShown false at the end of the slide-out, and the caller's
        // listener runs after that because it was added second.
        Animator slide = AnimUtils.slide(viewPager, 500L, 0L, 0, 0.0F, screenH);
        Animator fade = AnimUtils.fade(viewPager, 500L, 0L, new float[]{1.0F, 0.0F});
        AnimatorSet set1 = new AnimatorSet();
        set1.playTogether(slide, fade);
        set1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                ViewUtils.gone(viewPager);
                panelShown = false;
            }
            @Override
            public void onAnimationCancel(Animator animator) { }
            @Override
            public void onAnimationRepeat(Animator animator) { }
            @Override
            public void onAnimationStart(Animator animator) { }
        });
        if (null != listener) {
            set1.addListener(listener);
        }
        set1.start();
    }

    /* -------------------------- Media Selector Callbacks -------------------------- */

    @Override
    public final void onConfirmClicked(String tag) {
        // Selector callbacks only log, and only for the tag registered in onCreate.
        if (getClass().getSimpleName().equals(tag)) {
            Analytics.logEvent(this, "selectMediaPageConfirmButtonClicked");
        }
    }

    @Override
    public final void onBackClicked(String tag) {
        if (getClass().getSimpleName().equals(tag)) {
            Analytics.logEvent(this, "selectMediaPageBackButtonClicked");
        }
    }

    @Override
    public final void onTakePhotoClicked(String tag) {
        if (getClass().getSimpleName().equals(tag)) {
            Analytics.logEvent(this, "selectMediaPageTakePhotoButtonClicked");
        }
    }

    @Override
    public final void onPreviewSelectClicked(String tag) {
        if (getClass().getSimpleName().equals(tag)) {
            Analytics.logEvent(this, "previewMediaPageSelectionButtonClicked");
        }
    }

    @Override
    public final void onPreviewDeselectClicked(String tag) {
        if (getClass().getSimpleName().equals(tag)) {
            Analytics.logEvent(this, "previewMediaPageDeselectionButtonClicked");
        }
    }

    /* -------------------------- Progress -------------------------- */

    private void createProgressDialogs() {
        // Both indicators are built once and reused; the user cannot cancel them, so every end of
        // a save must call hideProgress.
        if (null == createProgress) {
            createProgress = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel("正在制作……")
                    .setCancellable(false)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f);
        }
        if (null == updateProgress) {
            updateProgress = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel("正在更新……")
                    .setCancellable(false)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f);
        }
    }

    private void showCreateProgress() {
        createProgressDialogs();
        if (null != createProgress && !createProgress.isShowing()) {
            createProgress.show();
        }
    }

    private void showUpdateProgress() {
        createProgressDialogs();
        if (null != updateProgress && !updateProgress.isShowing()) {
            updateProgress.show();
        }
    }

    final void hideProgress() {
        // Dismisses whichever indicator is showing; calling it with none showing does nothing.
        if (null != createProgress && createProgress.isShowing()) {
            createProgress.dismiss();
        }
        if (null != updateProgress && updateProgress.isShowing()) {
            updateProgress.dismiss();
        }
    }

    @Override
    public void onShareResponse(ShareResponse shareResponse) {
        // Only code 0 counts as success; other codes are ignored without a message.
        if (shareResponse != null && shareResponse.getCode() == 0) {
            ToastHelper.showLong(this, R.string.common_share_successfully);
            Analytics.logEvent(this, "photoAlbumPageShareDialogContactButtonClicked");
        }
    }

    private void markGuidanceShown() {
        // Stops openEditMode from showing the edit guide again.
        PreferenceStore.getInstance(this).putBoolean2("has_show_create_photo_album_guidance", true);
    }

    private void markEditGuidanceShown() {
        PreferenceStore.getInstance(this).putBoolean2("is_first_time_edit_photo_album", false);
    }

    /**
     * 选择照片创建相册，横板照片只能选一张
     */
    private void selectPhotosForCreate() {
        // Landscape albums allow one photo and no camera in the selector; other types allow up to
        // 10 photos with the camera.
        int maxCount;
        boolean showCamera;
        if (albumData.type == 2) {
            maxCount = 1;
            showCamera = false;
        } else {
            maxCount = 10;
            showCamera = true;
        }
        launchMediaSelector(GET_GRANTED_PHOTO_REQUEST_CODE, maxCount,
                getResources().getString(R.string.fragment_create_photo_album_confirm_copy_writing), showCamera);
    }

    /**
     * 为横板照片添加人脸照片
     */
    private void uploadFaceLandscape(boolean finishActivity, int requestCode, int id, List<Integer> templateIds, int faceCount) {
        // Does nothing when templateIds is null. Otherwise it sends the face photo id, landscape
        // ids and face count, and on code 0 saves the album with the face photo id, which
        // updateAlbum puts in the request only when creating.
        if (null != templateIds) {
            FaceLandscapeInfo info = new FaceLandscapeInfo();
            info.facePhotoId = id;
            info.landscapeIds = templateIds;
            info.faceNum = faceCount;
            ApiClient.create(this, ContentApi.class).addLandscapePhoto(info)
                    .enqueue(new Callback<ApiResult<PhotoListResponse>>() {
                        @Override
                        public void onResponse(Call<ApiResult<PhotoListResponse>> call, Response<ApiResult<PhotoListResponse>> response) {
                            ApiResult<PhotoListResponse> body = response.body();
                            if (null != body && body.code == 0) {
                                // A face photo picked to create an album (request 1) makes a new
                                // album, as replaceAlbumPhotos does for the other types.
                                if (requestCode == GET_GRANTED_PHOTO_REQUEST_CODE) {
                                    albumData.albumId = null;
                                    initViewModeViews();
                                    setViewMode(3);
                                }
                                updateAlbum(id);
                                return;
                            }
                            hideProgress();
                            // A server message is preferred over the generic failure text.
                            if (null != body && !TextUtils.isEmpty(body.message)) {
                                ToastHelper.showShort(PhotoAlbumActivity.this, body.message);
                            } else {
                                ToastHelper.showShort(PhotoAlbumActivity.this, R.string.common_operation_failed);
                            }
                            if (finishActivity) {
                                finish();
                                return;
                            }
                            resumeMusicAfterUpload();
                            hideLoading();
                        }

                        @Override
                        public void onFailure(Call<ApiResult<PhotoListResponse>> call, Throwable t) {
                            hideProgress();
                            ToastHelper.showShort(PhotoAlbumActivity.this, R.string.common_operation_failed);
                            if (finishActivity) {
                                finish();
                                return;
                            }
                            resumeMusicAfterUpload();
                            hideLoading();
                        }
                    });
        }
    }

    /**
     * 把相册和编辑记录保存为本地草稿
     */
    private void saveDraft() {
        // The album and its edit flags are stored as JSON under the keys clearDraft removes after
        // a later save. The flags are then reset, so the screen has no unsaved edits left.
        String draft = NBSGsonInstrumentation.toJson(new Gson(), albumData);
        PreferenceStore.getInstance(this).putString2("photo_album_draft", draft);
        String record = NBSGsonInstrumentation.toJson(new Gson(), editRecord);
        PreferenceStore.getInstance(this).putString2("photo_album_draft_edit_record", record);
        if (null != editRecord) {
            editRecord.reset();
        }
    }

    private void hideLandingContainer() {
        ViewUtils.gone(landingContainer);
    }

    private void inflateEditGuidance() {
        // Inflates the guidance overlay once and makes the overlay its own click target.
        ViewStub stub = (ViewStub) findViewById(R.id.activity_photo_album_edit_photo_album_guidance);
        if (null != stub) {
            View view = stub.inflate();
            guidanceContainer = (ConstraintLayout) view.findViewById(R.id.activity_photo_album_edit_photo_album_guidance_container);
            guidanceContainer.setOnClickListener(this);
            guidanceBubble = (BubbleLayout) view.findViewById(R.id.activity_photo_album_edit_photo_album_guidance_bubble);
        }
    }

    private void showEditGuidance(Context context) {
        if (null != context) {
            if (null != guidanceBubble) {
                // The bubble moves through offsets 0, 10 dp and back to 0 with
                // accelerate-decelerate easing; the container is shown even without a bubble.
                Animator animator = AnimUtils.bounce(guidanceBubble, 500L, 1000L, -1,
                        new float[]{0.0F, ViewUtils.dp2px(context, 10.0F), 0.0F});
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) { }
                    @Override
                    public void onAnimationEnd(Animator animation) { }
                    @Override
                    public void onAnimationCancel(Animator animation) { }
                    @Override
                    public void onAnimationRepeat(Animator animation) { }
                });
                animator.start();
            }
            ViewUtils.show(guidanceContainer);
        }
    }

    /**
     * 拍照
     * @param type TAKE_PHOTO_FOR_CREATE 或 TAKE_PHOTO_FOR_APPENDING
     */
    private void takePhoto(int type) {
        // captureType is set first so onActivityResult knows what the shot is for.
        captureType = type;
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // With no camera app the user gets a toast and nothing starts.
        if (intent.resolveActivity(getPackageManager()) == null) {
            ToastHelper.showLong(this, R.string.activity_photo_album_start_taking_photos_failed);
            return;
        }
        captureFile = GalleryUtils.createMediaFile(false);
        intent.putExtra("output", FileProvider.getUriForFile(this, "com.weldalor.readmi.fileProvider", captureFile));
        startActivityForResult(intent, PIC_FROM_CAMERA);
    }

    private void hideSoftInput() {
        // Uses the WebView's window token to close the keyboard left open by the photo panel.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm && imm.isActive()) {
            imm.hideSoftInputFromWindow(webView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private static AlbumPhoto findPhotoByUrl(List<AlbumPhoto> photos, String url) {
        // Returns the first photo whose imgUrl equals url, or null when none matches or the input
        // is empty.
        if (null != photos && photos.size() != 0 && !TextUtils.isEmpty(url)) {
            for (AlbumPhoto photo : photos) {
                if (null != photo && photo.imgUrl.equals(url)) {
                    return photo;
                }
            }
        }
        return null;
    }

    /**
     * 从系统相册选择照片追加到相册
     */
    private void addPhotoFromAlbum() {
        // Landscape albums replace their single photo, so their limit is 1 and the camera is off
        // whatever the current count.
        int maxCount = DRAFT_MAX_COUNT - albumData.photoList.size();
        boolean showCamera = true;
        if (albumData.type == 2) {
            maxCount = 1;
            showCamera = false;
        }
        launchMediaSelector(SELECT_PHOTO_REQUEST_CODE, maxCount,
                getResources().getString(R.string.activity_photo_album_add_photo_confirm_copy_writing), showCamera);
    }

    /**
     * Appends one page of templates for the album type to templateList, creating it when needed; a
     * failed request changes nothing.
     */
    private void loadTemplates(int page) {
        ApiClient.create(this, ContentApi.class).getTemplateList(1, 20, page, albumData.type)
                .enqueue(new Callback<ApiResult<PageResult<AlbumTemplate>>>() {
                    @Override
                    public void onResponse(Call<ApiResult<PageResult<AlbumTemplate>>> call,
                            Response<ApiResult<PageResult<AlbumTemplate>>> response) {
                        ApiResult<PageResult<AlbumTemplate>> body = response.body();
                        if (null != body && body.code == 0 && null != body.data && null != body.data.rows) {
                            if (null == templateList) {
                                templateList = new ArrayList<>();
                            }
                            templateList.addAll(body.data.rows);
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResult<PageResult<AlbumTemplate>>> call, Throwable t) {
                    }
                });
    }

    /**
     * 展示追加照片时选择照片的面板
     */
    private void showSelectMedia() {
        // The same choice sheet as creation, but the camera uses TAKE_PHOTO_FOR_APPENDING and the
        // selector uses request 2, so both results add to the current album.
        new ChoosePhotoBottomSheetFragment(new ChoosePhotoBottomSheetFragment.ChoosePhotoListener() {
            @Override
            public final void onTakePhoto() {
                takePhoto(TAKE_PHOTO_FOR_APPENDING);
            }

            @Override
            public final void onChooseFromAlbum() {
                addPhotoFromAlbum();
            }
        }).show(getSupportFragmentManager(), ChoosePhotoBottomSheetFragment.class.getSimpleName());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Tracing hook around the default key handling.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Of the SDK response callbacks only onShareResponse acts; launch, login and pay responses are
     * received and dropped.
     */
    @Override
    public void onLaunchResponse(LaunchMiniProgramResponse launchMiniProgramResponse) {
    }

    @Override
    public void onLoginResponse(LoginResponse loginResponse) {
    }

    @Override
    public void onPayResponse(PayResponse payResponse) {
    }

    @Override
    public void onRestart() {
        // Tracing hooks wrap the restart, start and stop calls; none of them changes album state.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    /**
     * 接收编辑面板等发出的本地广播
     */
    final class ActionReceiver extends BroadcastReceiver {
        /**
         * LocalBroadcastManager delivers on the main thread, so views and WebView calls can be
         * made directly here.
         */
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (null == intent) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            switch (action) {
                // 退出相册编辑面板
                case "android.intent.action.CLOSE_EDIT_PANEL": {
                    // Panel 2 is the music panel, whose opening hid the page's music button; panel
                    // 0 is the photo panel, which can leave the keyboard up. After the slide-out
                    // the page gets the edited data and the music panel is set back to the album's
                    // music.
                    final int panelName = intent.getIntExtra("edit_panel_name", 0);
                    if (panelName == 2) {
                        // 选择背景音乐
                        showMusicButton();
                    }
                    finishEditAnimation(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (panelName == 0) {
                                // 添加照片，退出面板需要关闭虚拟键盘
                                hideSoftInput();
                            }
                            bindDataToWeb();
                            stopMusicPreview();
                            applyMusic(albumData.audio);
                        }
                        @Override
                        public void onAnimationCancel(Animator animation) { }
                        @Override
                        public void onAnimationRepeat(Animator animation) { }
                        @Override
                        public void onAnimationStart(Animator animation) { }
                    });
                    break;
                }

                case "android.intent.action.ADD_PHOTO":
                    showSelectMedia();
                    return;

                // 选择模板
                case "android.intent.action.SELECT_TEMPLATE": {
                    AlbumTemplate template = (AlbumTemplate) intent.getSerializableExtra("selected_template");
                    if (null == template) {
                        return;
                    }
                    // A chosen template follows the same title and music rules as the
                    // change-template button, binds the page with skipNextBind set, marks the
                    // change and closes the panel.
                    playMusicAfterUpload = true;
                    albumData.template = template;
                    if (null != editRecord && !editRecord.titleEdited && null != albumData.editHistory && !albumData.editHistory.title) {
                        albumData.title = template.defaultTitle;
                    }
                    if (null != editRecord && !editRecord.musicChanged && null != albumData.editHistory && !albumData.editHistory.audio
                            && null != template.audio && !TextUtils.isEmpty(template.audio.audioUrl)) {
                        albumData.audio = template.audio;
                        applyMusic(template.audio);
                    }
                    skipNextBind = true;
                    bindDataToWeb();
                    // editRecord is used without a null check; openEditMode creates it before any
                    // panel can send this.
                    editRecord.markTemplateChanged();
                    finishEditAnimation(null);
                    applyTemplate(template);
                    return;
                }

                // 选择音乐
                case "android.intent.action.SELECT_MUSIC": {
                    AudioTrack music = (AudioTrack) intent.getSerializableExtra("selected_music");
                    if (null == music) {
                        return;
                    }
                    // The new track goes into albumData at once, so the page receives it in the
                    // bind below.
                    playMusicAfterUpload = true;
                    albumData.audio = music;
                    bindDataToWeb();
                    // Setting musicChanged makes updateAlbum send the chosen music id on the next
                    // save.
                    if (!editRecord.musicChanged) {
                        editRecord.musicChanged = true;
                    }
                    finishEditAnimation(null);
                    showMusicButton();
                    applyMusic(music);
                    return;
                }

                case "android.intent.action.UPDATE_TEMPLATE":
                    applyTemplate(albumData.template);
                    return;

                case "android.intent.action.UPDATE_MUSIC":
                    applyMusic(albumData.audio);
                    return;

                // H5 媒体停止播放
                case "android.intent.action.PAUSE_MUSIC":
                    pauseMusic();
                    return;

                // H5 媒体开始播放
                case "android.intent.action.PLAY_MUSIC":
                    playMusic();
                    return;

                // albumData.photoList becomes the grid's own list object, so both hold the same
                // list afterwards.
                case "android.intent.action.UPDATE_PHOTOS":
                    if (null != albumFragment) {
                        albumData.photoList = null != albumFragment.photoGrid ? albumFragment.photoGrid.items : null;
                        return;
                    }
                    break;

                case "android.intent.action.UPDATE_PHOTO_ALBUM_DETAIL_DATA": {
                    // A refresh reload that keeps the page loaded and also updates the
                    // more-operations sheet when the extra asks for it.
                    final boolean needToCollect = intent.getBooleanExtra("need_to_execute_collect_action", false);
                    try {
                        loadAlbumDetail(albumData.albumId, true, false, needToCollect);
                        return;
                    } catch (Exception e) {
                        break;
                    }
                }

                default:
                    break;
            }
        }
    }

    /**
     * Serves the fixed list of panel fragments to the ViewPager; a null or empty list yields no
     * pages.
     */
    static final class PhotoPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        PhotoPagerAdapter(FragmentManager manager, List<Fragment> fragments) {
            super(manager);
            this.fragments = fragments;
        }

        @Override
        public final Fragment getItem(int i) {
            // getItem returns null for an empty list; with no pages the pager does not ask for any
            // item.
            if (isEmpty()) {
                return null;
            }
            return fragments.get(i);
        }

        @Override
        public final int getCount() {
            if (isEmpty()) {
                return 0;
            }
            return fragments.size();
        }

        private boolean isEmpty() {
            return fragments == null || fragments.size() == 0;
        }
    }
}
