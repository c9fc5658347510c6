/*
 * Hosts the app's three bottom tabs (home, video and me), requests runtime permissions at start,
 * and exits only on a second back press within two seconds. onCreate registers with the WeChat SDK
 * and the event bus, builds or reuses the home fragment and makes this activity the tab listener;
 * onDestroy unregisters both. Each fragment is tagged with its class's simple name, which lets
 * onCreate and onNavigationItemSelected pick up instances the fragment manager already holds.
 * Permission outcomes arrive through onRequestPermissionsResult and, for request code 12345,
 * onActivityResult. Both act through the shared PermissionManager, which either asks again or
 * finishes its activity.
 */
package com.weldalor.readmi.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.weldalor.readmi.R;
import com.weldalor.readmi.analytics.EventTracker;
import com.weldalor.readmi.event.EventBusRegistry;
import com.weldalor.readmi.permission.PermissionManager;
import com.weldalor.readmi.permission.PermissionManager.PermissionInfo;
import com.weldalor.readmi.permission.PermissionManager$1;
import com.weldalor.readmi.permission.PermissionManager$2;
import com.weldalor.readmi.permission.PermissionManager$3;
import com.weldalor.readmi.ui.detail.BaseActivity;
import com.weldalor.readmi.ui.me.HomeFragment;
import com.weldalor.readmi.ui.me.MeFragment;
import com.weldalor.readmi.ui.me.VideoFragment;
import com.weldalor.readmi.util.toast.ToastUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tencent.mm.opensdk.wrapper.WeChatSdk;

public class MainActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Set in onCreate to the restored or a new instance, so it is not null once onCreate has run.
     */
    private HomeFragment homeFragment;
    /**
     * Created lazily the first time its tab is chosen, or replaced by the instance found under its
     * tag.
     */
    private VideoFragment videoFragment;
    /**
     * Same lazy creation and tag-based replacement as videoFragment, for the me tab.
     */
    private MeFragment meFragment;
    /**
     * The fragment currently shown; onNavigationItemSelected reads it as the one being left before
     * overwriting it.
     */
    private Fragment currentFragment;

    /**
     * Time of the last back press that showed the quit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long lastBackPressTime;

    /**
     * Created in onCreate; both permission result callbacks do nothing while it is null.
     */
    private PermissionManager permissionManager;

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        // Saved first because the switch overwrites currentFragment with the target tab's
        // fragment.
        Fragment lastFragment = currentFragment;

        // An id that matches no case leaves currentFragment equal to lastFragment, and the same
        // object then passes through both fragment manager calls below.
        switch (item.getItemId()) {
            // No lazy creation here because onCreate always sets homeFragment.
            case R.id.menu_main_bottom_tab_bar_index: {
                currentFragment = homeFragment;
                setTitle(R.string.activity_main_index_title);

                EventTracker.trackEvent(this, "article_main_tab_menu");
                break;
            }
            case R.id.menu_main_bottom_tab_bar_video: {
                long start = System.currentTimeMillis();
                if (videoFragment == null) {
                    videoFragment = new VideoFragment();
                }
                long end = System.currentTimeMillis();
                currentFragment = videoFragment;
                setTitle(R.string.activity_main_video_title);

                EventTracker.trackEvent(this, "video_main_tab_menu");
                break;
            }
            case R.id.menu_main_bottom_tab_bar_me: {
                if (meFragment == null) {
                    meFragment = new MeFragment();
                }
                currentFragment = meFragment;
                setTitle(R.string.activity_main_me_title);

                EventTracker.trackEvent(this, "me_main_tab_menu");
                break;
            }
        }

        // This runs even when the selected tab is already shown, in which case lastFragment and
        // currentFragment are the same object.
        long start1 = System.currentTimeMillis();
        this.getSupportFragmentManager().a()
                .b(lastFragment)
                .b();
        long end1 = System.currentTimeMillis();

        long start2 = System.currentTimeMillis();
        // The lookup uses the same simple-name tag used when adding, so each tab class maps to one
        // tag; choosing the me tab, for example, looks for "MeFragment".
        Fragment findFragment = this.getSupportFragmentManager().findFragmentByTag(currentFragment.getClass().getSimpleName());
        long end2 = System.currentTimeMillis();

        // Not found: the instance is added to main_fragment_container under its tag, so later
        // lookups find it.
        if (findFragment == null) {
            long start3 = System.currentTimeMillis();
            this.getSupportFragmentManager()
                    .a()
                    .a(R.id.main_fragment_container, currentFragment, currentFragment.getClass().getSimpleName())
                    .b();
            long end3 = System.currentTimeMillis();
        } else {
            // The manager's instance takes precedence over the field, and the field is updated so
            // later selections use it. HomeFragment needs no branch here because onCreate already
            // adopts a restored home instance.
            currentFragment = findFragment;
            if (findFragment instanceof VideoFragment) {
                videoFragment = (VideoFragment) findFragment;
            } else if (findFragment instanceof MeFragment) {
                meFragment = (MeFragment) findFragment;
            }
            long start3 = System.currentTimeMillis();
            this.getSupportFragmentManager()
                    .a()
                    .c(currentFragment)
                    .b();
            long end3 = System.currentTimeMillis();
        }

        // Returning true tells the bottom bar to show the item as selected.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 12345 is handled: if permissions are still missing, the manager's
        // activity is finished; otherwise nothing further happens.
        if (this.permissionManager != null) {
            if (requestCode == 12345) {
                if (permissionManager.hasPermissions()) {
                    if (permissionManager.pendingDialog != null) {
                        return;
                    }
                } else {
                    // 仍未获得所需权限时退出
                    permissionManager.activity.finish();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // Two presses within 2000 ms exit. A first press at 10000 shows the toast and stores
        // 10000. A second press at 11500 (difference 1500) calls super. A second press at 12500
        // instead (difference 2500) shows the toast again and restarts the window.
        if (currentTime - lastBackPressTime > 2000) {
            lastBackPressTime = currentTime;
            ToastUtils.showToast(MainActivity.this, R.string.activity_main_quit_app_confirm_copywriting);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // 微信SDK的注册：
        WeChatSdk.open().register(this, "YOUR_WECHAT_APP_ID");

        {
            // 首先创建一个PermissionManager对象
            if (this.permissionManager == null) {
                // Created before requestPermissions, which needs it; each onCreate issues a fresh
                // request whose outcome arrives in onRequestPermissionsResult.
                this.permissionManager = new PermissionManager(MainActivity.this);
            }
            // 最后发起权限申请
            permissionManager.requestPermissions();
        }

        // 主页面底部TabBar相关的逻辑处理
        {
            long start1 = System.currentTimeMillis();
            // After recreation the fragment manager may already hold a home fragment under its
            // tag. A new one is created only when the lookup does not yield a HomeFragment,
            // including when it returns null.
            Fragment restoredHome = this.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getSimpleName());
            homeFragment = restoredHome instanceof HomeFragment ? (HomeFragment) restoredHome : new HomeFragment();
            long end1 = System.currentTimeMillis();

            // The identity check is true only when a new instance was created, so a restored
            // fragment is not added to the container a second time.
            if (homeFragment != restoredHome) {
                this.getSupportFragmentManager()
                        .a()
                        .a(R.id.main_fragment_container, homeFragment, homeFragment.getClass().getSimpleName())
                        .b();
            }
            long end2 = System.currentTimeMillis();

            // Home is the starting tab, so the first tab switch leaves it.
            currentFragment = homeFragment;

            BottomNavigationView mainBottomTabBar = this.findViewById(R.id.main_bottom_tab_bar);
            // Set last, after homeFragment and currentFragment exist, because
            // onNavigationItemSelected reads both.
            mainBottomTabBar.setOnNavigationItemSelectedListener(this);
        }
        {
            // Paired with the unregister call in onDestroy.
            EventBusRegistry.register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the SDK and event bus registrations made in onCreate.
        WeChatSdk.open().unregister();
        EventBusRegistry.unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (permissionManager != null) {
            // Codes 101 and 102 are handled identically; any other code is ignored.
            switch (requestCode) {
                case 101:
                case 102: {
                    // Only the first permission and its result are examined; empty arrays skip
                    // straight to the hasPermissions check.
                    if (permissions.length > 0 && grantResults.length > 0) {
                        if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                            // 本次申请的权限未被授予，弹出权限申请对话框
                            AlertDialog.Builder alertBuilder;
                            // True means the user denied but may still be asked, so the dialog
                            // explains the permission with its configured description. False leads
                            // to a dialog naming the permission via getPermissionLabel with a
                            // go-to-settings button and a cancel option.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(permissionManager.activity, permissions[0])) {
                                AlertDialog.Builder titledBuilder = new AlertDialog.Builder(permissionManager.activity)
                                        .a("权限申请");

                                // 取出该权限对应的申请说明
                                String permissionDesc = null;
                                // Linear search for the first entry whose permission string equals
                                // permissions[0]; null entries and null names are skipped, and if
                                // nothing matches the description stays null.
                                if (permissionManager.permissionInfos != null) {
                                    for (PermissionInfo permissionInfo : permissionManager.permissionInfos) {
                                        if (permissionInfo != null && permissionInfo.permission != null
                                                && permissionInfo.permission.equals(permissions[0])) {
                                            permissionDesc = permissionInfo.description;
                                            break;
                                        }
                                    }
                                }

                                alertBuilder = titledBuilder
                                        .b(permissionDesc)
                                        .a("确定", new PermissionManager$1(permissionManager));
                            } else {
                                alertBuilder = new AlertDialog.Builder(permissionManager.activity)
                                        .a("权限申请")
                                        .b("请在打开的窗口的权限中开启" + permissionManager.getPermissionLabel(permissions[0]) + "权限，以正常使用本应用")
                                        .a("去设置", new PermissionManager$3(permissionManager));
                                PermissionManager$2 cancelListener = new PermissionManager$2(permissionManager);
                                alertBuilder.a.l = "取消";
                                alertBuilder.a.n = cancelListener;
                            }
                            alertBuilder.a();
                            alertBuilder.c();
                            // Returning here means a denial only shows the dialog; neither
                            // hasPermissions nor a new request runs.
                            return;
                        }
                    }

                    // Reached when the first result was granted or the arrays were empty; if every
                    // permission is held nothing more happens, otherwise the request is issued
                    // again.
                    if (permissionManager.hasPermissions()) {
                        if (permissionManager.pendingDialog != null) {
                            return;
                        }
                        break;
                    }

                    // 仍有权限未被授予，重新发起权限申请
                    permissionManager.requestPermissions();
                    break;
                }
                default:
                    break;
            }
        }
    }
}
