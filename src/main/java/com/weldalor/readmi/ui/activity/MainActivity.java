/*
 * Runs the app's main screen, where a bottom navigation bar switches among three tab fragments
 * that share one content container. The activity also does startup work: it opens a photo album
 * named in the launch intent, requests runtime permissions and warms the image cache. Each tab
 * fragment is added once, tagged with its class's simple name, and is only hidden and shown after
 * that, so the instance survives switching; currentFragment tracks the one on screen. Permission
 * handling runs as a loop: a denied request leads to a dialog that asks again or opens the system
 * settings screen, and coming back from settings either continues or finishes the activity. A
 * connectivity receiver registered in onCreate is released in onDestroy, and the lifecycle methods
 * also report to tracing instrumentation.
 */
package com.weldalor.readmi.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brilanex.mediaselector.broadcast.ActionBroadcaster;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.weldalor.readmi.R;
import com.weldalor.readmi.common.AppExecutor;
import com.weldalor.readmi.connectivity.ConnectivityReceiver;
import com.weldalor.readmi.host.base.ViewStyle;
import com.weldalor.readmi.host.bottomnav.BottomNavHost;
import com.weldalor.readmi.host.bottomnav.BottomNavParams;
import com.weldalor.readmi.module.analytics.Analytics;
import com.weldalor.readmi.module.permission.PermissionHelper;
import com.weldalor.readmi.module.photoalbum.PhotoAlbumGuide;
import com.weldalor.readmi.ui.activity.base.BaseActivity;
import com.weldalor.readmi.ui.fragment.ContentTabFragment;
import com.weldalor.readmi.ui.fragment.CreatePhotoAlbumFragment;
import com.weldalor.readmi.ui.fragment.MeFragment;
import com.weldalor.readmi.ui.host.bottomnav.MainBottomNavHost;
import com.weldalor.readmi.util.PreferenceStore;
import com.weldalor.readmi.toast.ToastHelper;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@NBSInstrumented
public class MainActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener {
    /**
     * Time in milliseconds of the back press that last showed the exit toast. It is zero until the
     * first press.
     */
    private long lastBackPressTime;
    /**
     * Fragment now shown in the content container; onNavigationItemSelected hides it before
     * showing the next tab.
     */
    private Fragment currentFragment;
    /**
     * Home tab, created or recovered in onCreate. The other two tab fragments are created only
     * when their tab is first selected.
     */
    private ContentTabFragment indexFragment;
    private MeFragment meFragment;
    private CreatePhotoAlbumFragment createAlbumFragment;
    private PermissionHelper permissionHelper;
    /**
     * Builds a launch intent carrying an album type and id. onCreate opens that album on top of
     * this screen when the id is non-empty.
     */
    public static Intent createIntent(Context context, int photoAlbumType, String photoAlbumId) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("photo_album_type", photoAlbumType);
        intent.putExtra("photo_album_id", photoAlbumId);
        return intent;
    }

    @Override
    public final boolean shouldHideActionBar() {
        return true;
    }

    @Override
    public final boolean isGestureEnabled() {
        return false;
    }

    @Override
    public final BottomNavHost createBottomNavManager() {
        return new MainBottomNavHost();
    }

    /**
     * Sets the bottom bar's icon and text colours and registers this activity as the item
     * listener, which is how tab taps reach onNavigationItemSelected.
     */
    @Override
    public final ViewStyle createBottomNavCallback() {

        BottomNavParams.BottomNavParamsBuilder builder = new BottomNavParams.BottomNavParamsBuilder();
        builder.useDefaultIconTint = true;
        builder.iconNormalColor = Color.parseColor("#ff666666");
        builder.iconCheckedColor = Color.parseColor("#FFE116");
        builder.textNormalColor = Color.parseColor("#ff666666");
        builder.textCheckedColor = Color.parseColor("#47230B");
        builder.itemSelectedListener = MainActivity.this;
        return new BottomNavParams(builder, (byte) 0);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setStatusBarColor2(Color.WHITE);
        // A non-empty photo_album_id opens that album at once, and the type falls back to 1 when
        // its extra is absent. The main screen is still set up underneath it.
        Intent intent = getIntent();
        if (intent != null) {

            String id = intent.getStringExtra("photo_album_id");
            int type = intent.getIntExtra("photo_album_type", 1);

            if (!TextUtils.isEmpty(id)) {
                PhotoAlbumActivity.start(this, type, id, true, 0);
            }

        }

        // Paired with the unregister call in onDestroy.
        ConnectivityReceiver.register(MainActivity.this);

        // Created at most once per activity instance; the permission callbacks below check it for
        // null before using it.
        if (permissionHelper == null) {
            permissionHelper = new PermissionHelper(MainActivity.this);
        }

        permissionHelper.requestPermissions();


        // After a recreation the fragment manager restores the tagged home fragment, so it is
        // looked up first. Adding a new one without this check would put a second copy in the
        // container.
        indexFragment = (ContentTabFragment) getSupportFragmentManager().findFragmentByTag(ContentTabFragment.class.getSimpleName());
        if (indexFragment == null) {
            indexFragment = new ContentTabFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.activity_base_content_container, indexFragment, indexFragment.getClass().getSimpleName()).commit();
        }
        currentFragment = indexFragment;

        // The URLs are preloaded on a background executor, so the downloads and the pauses between
        // them do not block the main thread.
        String[] imageUrls = PhotoAlbumGuide.getImageUrls();
        if (0 != imageUrls.length) {
            final Context context = this;
            AppExecutor.execute(() -> preloadImages(imageUrls, context));
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());

        super.onResume();
        // A one-shot tab choice stored under push_index_tab_select applies only while the home tab
        // is showing. A stored 3 selects tab 0, and 1 and 2 select themselves; 0, which is the
        // default, or any other value leaves the tab unchanged.
        if (currentFragment == indexFragment) {
            int tabType = PreferenceStore.getInstance(this).preferences.getInt("push_index_tab_select", 0);
            if (tabType == 3) {
                indexFragment.setTabType(0);
            } else if (tabType == 1) {
                indexFragment.setTabType(1);
            } else if (tabType == 2) {
                indexFragment.setTabType(2);
            }
        }

        // Removed on every resume, even when another tab is showing, so a stored choice is used at
        // most once.
        PreferenceStore.getInstance(this).remove2("push_index_tab_select");
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ConnectivityReceiver.unregister(this);
        // Unregisters the broadcaster's receiver, if any, and then clears it so a later call does not
        // unregister it again.
        ActionBroadcaster broadcaster = ActionBroadcaster.getInstance(this);
        if (broadcaster.receiver != null) {
            LocalBroadcastManager.getInstance(broadcaster.context).unregisterReceiver(broadcaster.receiver);
            broadcaster.receiver = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 12345 is the one the settings screen is started with below. On return the
        // activity is finished if any permission is still missing; otherwise nothing more happens.
        if (permissionHelper != null) {
            switch (requestCode) {
                case 12345:
                    if (permissionHelper.hasAllPermissions()) {
                        if (permissionHelper.pendingDialog != null) {
                            return;
                        }
                    } else {
                        permissionHelper.activity.finish();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Two presses to leave. A press more than 2000 ms after the last recorded one shows a
        // toast and records its time. A second press within 2000 ms sends a HOME intent, which
        // puts the app in the background rather than finishing this activity. For example, presses
        // at 10000 and 11500 ms differ by 1500, so the second one goes home.
        long now = System.currentTimeMillis();
        if (now - lastBackPressTime > 2000) {
            lastBackPressTime = now;
            ToastHelper.show(this, R.string.activity_main_quit_app_confirm_copywriting);
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (permissionHelper != null) {
            switch (requestCode) {
                // Only request codes 101 and 102 are handled, and only the first permission and
                // the first grant result are checked.
                case 101:
                case 102:
                    // Empty result arrays count as granted. If any permission is still missing the
                    // helper asks again, so the user is prompted until all are granted.
                    if (permissions.length <= 0 || grantResults.length <= 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (permissionHelper.hasAllPermissions()) {
                            if (permissionHelper.pendingDialog != null) {
                                return;
                            }
                        } else {
                            permissionHelper.requestPermissions();
                        }
                    } else {
                        // Denied while the system still allows a rationale: a non-cancelable
                        // dialog shows the matching item's description and asks again on confirm.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(permissionHelper.activity, permissions[0])) {
                            // description of the first requested permission that matches the denied one
                            String permission = permissions[0];
                            String description = null;
                            if (permissionHelper.permissionItems != null) {
                                for (PermissionHelper.PermissionItem permissionItem : permissionHelper.permissionItems) {
                                    if (permissionItem != null && permissionItem.permission != null
                                            && permissionItem.permission.equals(permission)) {
                                        description = permissionItem.description;
                                        break;
                                    }
                                }
                            }
                            new AlertDialog.Builder(permissionHelper.activity)
                                    .setTitle("权限申请")
                                    .setMessage(description)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            permissionHelper.requestPermissions();
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                        } else {
                            // Denied with no rationale allowed: a non-cancelable dialog either
                            // opens this app's system settings page, started with 12345 so
                            // onActivityResult rechecks on return, or cancels, which asks again if
                            // anything is still missing.
                            new AlertDialog.Builder(permissionHelper.activity)
                                    .setTitle("权限申请")
                                    .setMessage("请在打开的窗口的权限中开启" + permissionHelper.getPermissionName(permissions[0]) + "权限，以正常使用本应用")
                                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            // A package: URI with this app's package name makes
                                            // the details screen open for this app.
                                            settingsIntent.setData(Uri.fromParts("package", permissionHelper.activity.getPackageName(), null));
                                            permissionHelper.activity.startActivityForResult(settingsIntent, 12345);
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (!permissionHelper.hasAllPermissions()) {
                                                permissionHelper.requestPermissions();
                                            }
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                        }

                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Downloads each non-empty URL into Glide's cache without showing it; submit() starts the load
     * and its result is not awaited. Each URL has its own try, so one failing load does not stop
     * the rest. A 100 ms sleep follows every entry, so five URLs spend at least half a second in
     * pauses on the executor thread.
     */
    private static void preloadImages(String[] indexImages, Context ctx) {
        for (String url : indexImages) {
            try {
                if (ctx != null
                        && !TextUtils.isEmpty(url)) {
                    RequestBuilder<java.io.File> requestBuilder = Glide.with(ctx).downloadOnly().load(url);
                    requestBuilder.submit();
                }
            } catch (Exception e) {
                // do nothing
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // do nothing
            }
        }
    }

    @Override
    public final boolean onNavigationItemSelected(@NonNull MenuItem item) {
        NBSActionInstrumentation.onMenuItemClickEnter(item, this);
        // Remembers the visible tab so it can be hidden after the switch. Each known item sets the
        // status bar colour and picks its fragment, creating it on first use; the create and me
        // tabs also log an analytics event.
        Fragment lastFragment = currentFragment;
        switch (item.getItemId()) {
            case R.id.menu_activity_main_bottom_navigation_bar_index:
                setStatusBarColor2(android.graphics.Color.WHITE);
                currentFragment = indexFragment;
                break;
            case R.id.menu_activity_main_bottom_navigation_bar_create_photo_album:
                setStatusBarColor2(android.graphics.Color.WHITE);
                if (createAlbumFragment == null) {
                    createAlbumFragment = new CreatePhotoAlbumFragment();
                }
                currentFragment = createAlbumFragment;
                Analytics.track(this, "createPhotoAlbumTabClicked");
                break;
            case R.id.menu_activity_main_bottom_navigation_bar_me:
                // The me tab colours the status bar with the wave_color resource instead of white.
                int simpleAlpha = getResources().getColor(R.color.wave_color);
                setStatusBarColor2(simpleAlpha);
                if (meFragment == null) {
                    meFragment = new MeFragment();
                }
                currentFragment = meFragment;
                Analytics.track(this, "me_main_tab_menu");
                break;
            // An unknown item leaves currentFragment as it was, so it equals lastFragment and the
            // method returns early below.
            default:
                break;
        }

        // 如果是同一个Fragment的话，则不进行切换
        if (currentFragment != null && currentFragment.equals(lastFragment)) {
            NBSActionInstrumentation.onMenuItemClickExit();
            return true;
        }

        // The old tab is hidden in its own transaction before the target is added or shown.
        getSupportFragmentManager().beginTransaction().hide(lastFragment).commit();

        // The tag is the class's simple name, the same one onCreate uses. A fragment the manager
        // restored is therefore found here, even when the cached field holds a new instance that
        // was never attached.
        Fragment t = getSupportFragmentManager().findFragmentByTag(currentFragment.getClass().getSimpleName());
        if (t == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.activity_base_content_container, currentFragment, currentFragment.getClass().getSimpleName()).commit();
        } else {
            // Adopts the attached instance and writes it back to the matching field, so later
            // selections compare against and show the attached fragment rather than the unattached
            // copy.
            currentFragment = t;
            if (t instanceof MeFragment) {
                meFragment = (MeFragment) t;
            } else if (t instanceof CreatePhotoAlbumFragment) {
                createAlbumFragment = (CreatePhotoAlbumFragment) t;
            }
            getSupportFragmentManager().beginTransaction().show(currentFragment).commit();
        }
        NBSActionInstrumentation.onMenuItemClickExit();
        return true;
    }

    /**
     * This override and the lifecycle overrides below only add instrumentation calls around the
     * superclass behaviour.
     */
    @Override
    public boolean onKeyDown ( int keyCode, KeyEvent event){
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart () {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());

        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart () {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());

        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop () {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());

        super.onStop();
    }
}
