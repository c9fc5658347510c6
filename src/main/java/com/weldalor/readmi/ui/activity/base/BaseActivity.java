/*
 * Builds the shared screen frame for activities and lets subclasses choose which parts appear.
 * onCreate inflates one base layout, styles the status and navigation bars, and fills a custom
 * action bar with back, title and help controls. It then finds the content and bottom-navigation
 * containers and attaches optional hosts for loading, tab pages and bottom navigation, each
 * through the support fragment manager. Subclasses shape this through overridable hooks: the
 * boolean switches, the create* factories, setupViews and initContent. Lifecycle overrides report
 * sessions to the Umeng analytics agent.
 */
package com.weldalor.readmi.ui.activity.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.weldalor.readmi.R;
import com.weldalor.readmi.common.AppExecutor;
import com.weldalor.readmi.host.base.ViewStyle;
import com.weldalor.readmi.host.bottomnav.BottomNavHost;
import com.weldalor.readmi.host.exception.ExceptionHost;
import com.weldalor.readmi.host.loading.LoadingPage;
import com.weldalor.readmi.host.loading.LoadingParams;
import com.weldalor.readmi.host.tab.TabBarPage;
import com.weldalor.readmi.host.tab.TabItem;
import com.weldalor.readmi.module.photoalbum.PhotoAlbumGuide;
import com.weldalor.readmi.util.ViewUtils;
import com.weldalor.readmi.widget.FeedbackDialog;
import com.weldalor.readmi.widget.CustomPopupWindow;
import com.github.ybq.android.spinkit.c.m;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends me.imid.swipebacklayout.lib.a.a_2 {

    private ConstraintLayout actionBarContainer;
    private ImageView actionBarBack;
    private TextView actionBarTitle;
    private TextView actionBarSubTitle;
    private TextView actionBarHelp;

    protected ConstraintLayout contentContainer;
    private ConstraintLayout bottomNavContainer;

    private LoadingPage contentManager;
    public ExceptionHost stateManager;

    private TabBarPage pageManager;
    private BottomNavHost bottomNavManager;

    CustomPopupWindow popupMenu;

    /**
     * A null task is dropped silently; any other task goes to the shared AppExecutor rather than
     * running on the calling thread.
     */
    public static void postTask(Runnable task) {
        if (task == null) return;
        AppExecutor.execute(task);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Must run before any findViewById below, since every container and action-bar view is
        // looked up in this base layout.
        setContentView(R.layout.activity_base);

        // This branch and the next are exclusive: the first handles full-screen or translucent
        // bars, and the second only a plain bar on API 23 or later.
        if (isFullScreen() || isStatusBarTranslucent()) {
            setTransparentStatusBar();
        }

        if (!isFullScreen() && !isStatusBarTranslucent() && shouldUseStatusBarColor() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            int option = decorView.getSystemUiVisibility();
            // -1 is the ARGB int 0xFFFFFFFF, opaque white. The light-status-bar flag added below
            // switches the icons to dark so they stay visible on it.
            getWindow().setStatusBarColor(-1);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            option |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(option);
        }

        setNavigationBarStyle();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.custom_action_bar);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);

            if (actionBar != null) {
                View v = actionBar.getCustomView();
                // If the custom view's parent is not a Toolbar, the cast fails, the exception is
                // swallowed, and the default insets stay in place.
                try {
                    ((Toolbar) v.getParent()).setContentInsetsAbsolute(0, 0);
                } catch (Exception e) {
                }
                actionBarContainer = (ConstraintLayout) v.findViewById(R.id.custom_action_bar_container);
                actionBarBack = (ImageView) v.findViewById(R.id.custom_action_bar_back);
                actionBarTitle = (TextView) v.findViewById(R.id.custom_action_bar_title);
                actionBarSubTitle = (TextView) v.findViewById(R.id.custom_action_bar_sub_title);
                actionBarHelp = (TextView) v.findViewById(R.id.custom_action_bar_help);
            }

            if (shouldHideActionBar()) {
                ActionBar ab = getSupportActionBar();
                if (ab != null) {
                    ab.hide();
                }
            } else {
                showActionBar();
            }

            // Zero elevation removes the shadow under the action bar, whether it is shown or
            // hidden.
            actionBar.setElevation(0);

            if (shouldShowBackButton()) {
                actionBarBack.setOnClickListener(this::onBackClick);
                ViewUtils.visible(actionBarBack);
            } else {
                ViewUtils.gone(actionBarBack);
            }

            // Uses the activity title known at creation; later calls to setTitle update this view
            // through the override below.
            actionBarTitle.setText(getTitle());

            // The subtitle is always hidden at creation, and nothing else here shows it.
            ViewUtils.gone(actionBarSubTitle);

            if (shouldShowHelpButton()) {
                actionBarHelp.setOnClickListener(this::showPopupMenu);
                ViewUtils.visible(actionBarHelp);
            } else {
                ViewUtils.gone(actionBarHelp);
            }
        }

        // The gesture switch comes from the isGestureEnabled hook, so subclasses turn it off by
        // overriding that method.
        k_2.b.setEnableGesture(isGestureEnabled());

        // setupViews runs before the containers are looked up, so contentContainer is still unset
        // while a subclass's setupViews runs.
        setupViews();
        contentContainer = (ConstraintLayout) findViewById(R.id.activity_base_content_container);
        bottomNavContainer = (ConstraintLayout) findViewById(R.id.activity_base_bottom_navigation_bar_container);

        if (contentContainer != null) {
            // The loading and state hosts are created only when the layout has a content
            // container, so showLoading and hideLoading do nothing without one.
            contentManager = new LoadingPage();
        }

        if (contentContainer != null) {
            stateManager = new ExceptionHost();
        }

        if (bottomNavContainer != null) {
            bottomNavManager = createBottomNavManager();
            if (bottomNavManager != null) {
                // A container the layout leaves GONE is shown only when a subclass supplies a
                // bottom-nav manager; otherwise it keeps its layout visibility.
                if (bottomNavContainer.getVisibility() == View.GONE) {
                    bottomNavContainer.setVisibility(View.VISIBLE);
                }
                bottomNavManager.attach2(getSupportFragmentManager(), bottomNavContainer);
                ViewStyle callback = createBottomNavCallback();
                if (callback != null) {
                    bottomNavManager.bind(callback);
                }
            }
        }

        // Runs last, so overrides see all hosts already built. The container passed in is null if
        // the layout lacks it.
        initContent(LayoutInflater.from(this), contentContainer);
    }

    protected void initContent(LayoutInflater inflater, ViewGroup container) {
    }

    protected boolean isFullScreen() {
        return false;
    }

    protected boolean isStatusBarTranslucent() {
        return false;
    }

    protected boolean shouldUseStatusBarColor() {
        return true;
    }

    /**
     * Each call attaches the loading host over the content container and binds a fresh indicator
     * coloured #FFE116. hideLoading detaches it again.
     */
    protected final void showLoading() {
        if (contentContainer != null && contentManager != null) {
            contentManager.attach2(getSupportFragmentManager(), contentContainer);
            m view = new m();
            view.a(Color.parseColor("#FFE116"));
            LoadingParams.Builder builder = new LoadingParams.Builder();
            builder.indicator = view;
            LoadingParams params = builder.build();
            contentManager.bind(params);
        }
    }

    protected TabBarPage createPageManager() {
        return null;
    }

    protected BottomNavHost createBottomNavManager() {
        return null;
    }

    protected ViewStyle createPageCallback() {
        return null;
    }

    protected ViewStyle createBottomNavCallback() {
        return null;
    }

    /**
     * Call only after onCreate has set contentContainer. If either the container or the
     * page-manager factory result is null, pageManager stays as it was and nothing is attached.
     */
    public final void initPage() {
        if (contentContainer == null) {
            return;
        }

        pageManager = createPageManager();
        if (pageManager == null) {
            return;
        }

        pageManager.attach2(getSupportFragmentManager(), contentContainer);
        ViewStyle callback = createPageCallback();
        if (callback != null) {
            pageManager.bind(callback);
        }
    }

    /**
     * Before initPage has produced a manager this does nothing, so the item is not queued for
     * later.
     */
    public final void showPage(TabItem item) {
        if (pageManager == null) {
            return;
        }

        pageManager.bindHost(item);
    }

    public final void hideLoading() {
        if (contentManager == null) {
            return;
        }

        contentManager.detach();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (actionBarTitle == null) {
            return;
        }
        actionBarTitle.setText(title);
    }

    /**
     * Lets content draw under a transparent status bar: stable and full-screen layout flags with a
     * clear bar colour. Dark icons are added only in full-screen mode, not in translucent mode.
     */
    protected final void setTransparentStatusBar() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        View decorView = getWindow().getDecorView();
        int option = decorView.getSystemUiVisibility();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Existing flags are dropped; only the layout flags are kept
        option = (option & 0) | (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (isFullScreen()) {
            option |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        decorView.setSystemUiVisibility(option);
    }

    /**
     * Replaces every system-UI flag with exactly these two, so earlier flags such as layout-stable
     * are cleared, and the bar becomes opaque white with dark icons.
     */
    protected final void setLightStatusBar() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(Color.WHITE);
    }

    /**
     * Does nothing below API 21 or when the activity has no window.
     */
    protected final void setStatusBarColor2(int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = getWindow();
        if (window == null) return;
        window.setStatusBarColor(color);
    }

    /**
     * Skipped below API 26. Like the other helpers, it merges into the current flags instead of
     * replacing them, giving a white navigation bar with dark buttons.
     */
    protected final void setNavigationBarStyle() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        View decorView = getWindow().getDecorView();
        int option = decorView.getSystemUiVisibility();
        getWindow().setNavigationBarColor(Color.WHITE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        option |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        decorView.setSystemUiVisibility(option);
    }

    private void onBackClick(View v) {
        navigateBack();
    }

    /**
     * Back taps from the custom action bar reach onBackPressed through this hook, so subclasses
     * can change the back behaviour in one place.
     */
    protected void navigateBack() {
        onBackPressed();
    }

    protected void setupViews() {
    }

    protected boolean shouldShowBackButton() {
        return true;
    }

    protected boolean shouldShowHelpButton() {
        return false;
    }

    protected boolean shouldHideActionBar() {
        return false;
    }

    protected final void showActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) return;
        actionBar.show();
    }

    protected boolean isGestureEnabled() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The agent's onResume and onPause calls are made in pairs, matching the activity's
        // visible period for session tracking.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy for every destroyed activity, not just when the app's last
        // screen closes.
        MobclickAgent.onKillProcess(this);
    }

    private void showPopupMenu(View v) {
        // A new menu view and window are inflated on every tap of the help button. The field keeps
        // the newest one so the click listener below can dismiss it.
        final View contentView = LayoutInflater.from(this).inflate(R.layout.pop_menu, null);

        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The enter and exit calls bracket the whole handler so the instrumentation
                // records the click. Any early return added between them would leave the exit
                // unreported.
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The menu is dismissed before the chosen action runs, so a guide or dialog does
                // not open behind the dimmed popup.
                if (popupMenu != null) {
                    popupMenu.dismiss();
                }

                switch (v.getId()) {
                    case R.id.pop_menu_create_album_help:
                        PhotoAlbumGuide.showCreateAlbumGuide(BaseActivity.this);
                        break;
                    case R.id.pop_menu_feedback_help:
                        new FeedbackDialog().show(getSupportFragmentManager(), "base_feedback_dialog");
                        break;
                    default:
                        break;
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        };

        contentView.findViewById(R.id.pop_menu_create_album_help).setOnClickListener(l);
        contentView.findViewById(R.id.pop_menu_feedback_help).setOnClickListener(l);

        // The popup dims the screen behind it and drops down anchored to the help view, which is
        // visible only when shouldShowHelpButton returned true.
        popupMenu = new CustomPopupWindow.Builder(this)
                .setContentView(contentView)
                .dimBackground()
                .setDefaultDimAmount()
                .create()
                .showAsDropDown(actionBarHelp);
    }
}
