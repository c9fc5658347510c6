/*
 * Base activity that gives screens light status and navigation bars, removes the action bar
 * shadow, and can hide the action bar or add a take-photo menu action. Subclasses turn features on
 * by overriding showTitleBar, showBackButton and showTakePhotoButton, and respond through
 * onBackButtonClicked and takePhoto, which the menu handler calls.
 */
package com.brilanex.mediaselector.ui.activity.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.brilanex.mediaselector.R;

/**
 * Activity 抽象基类。
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Menu.FIRST is used as the take-photo item id, and onOptionsItemSelected matches it to route
     * the click.
     */
    private static final int TAKE_PHOTO_ITEM_ID = Menu.FIRST;

    /**
     * Subclasses override this to show the action bar; when false it is hidden.
     */
    public boolean showTitleBar() {
        return false;
    }

    /**
     * Subclasses override this to show the up arrow. The home item then routes to
     * onBackButtonClicked.
     */
    public boolean showBackButton() {
        return false;
    }

    public void onBackButtonClicked() {
        onBackPressed();
    }

    /**
     * Subclasses override this to show a take-photo action, whose click calls takePhoto.
     */
    public boolean showTakePhotoButton() {
        return false;
    }

    public void takePhoto() {
    }

    /**
     * Does nothing when the activity has no support action bar.
     */
    public void setSubtitle(CharSequence subtitle) {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setSubtitle(subtitle);
        }
    }

    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 状态栏和底部导航栏。
        int flags = 0;
        // Flags build up by API level: from M the status bar gets dark icons, and from O the
        // navigation bar turns white with dark icons. Below M nothing is changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setNavigationBarColor(Color.WHITE);
            flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        if (flags != 0) {
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }


        // 工具条阴影。
        ActionBar supportActionBar = getSupportActionBar();
        // The show hooks are called here, during the subclass's super.onCreate call, so overrides
        // must not depend on fields the subclass sets afterwards. The up arrow is configured even
        // when the bar is then hidden.
        if (supportActionBar != null) {
            supportActionBar.setElevation(0);
            supportActionBar.setDisplayHomeAsUpEnabled(showBackButton());
            if (!showTitleBar()) {
                supportActionBar.hide();
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item is shown as an action, not in the overflow, and super still decides the return
        // value.
        if (showTakePhotoButton()) {
            menu.add(Menu.NONE, TAKE_PHOTO_ITEM_ID, Menu.NONE, R.string.activity_select_media_take_photo)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled ids still go on to super, whose return value is passed back.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackButtonClicked();
                break;
            case TAKE_PHOTO_ITEM_ID:
                takePhoto();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
