package com.brilanex.mediaselector.ui.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Activity 抽象基类。
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Subclasses override this to show the up arrow. The home item then routes to onBackPressed.
     */
    protected boolean shouldShowHomeAsUp() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 状态栏和底部导航栏。
        int flags = 0;
        // Light status bar icons need API 23 or higher. On older versions the flag is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The navigation bar is made white with dark icons, which requires API 26 or higher.
            getWindow().setNavigationBarColor(Color.WHITE);
            flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        // The flags are written only when at least one applies, which leaves the default system UI
        // untouched on old devices.
        if (flags != 0) {
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }


        // 工具条阴影。
        ActionBar supportActionBar = b().a();
        if (supportActionBar != null) {
            // An elevation of zero removes the toolbar shadow.
            supportActionBar.setElevation(0);
            supportActionBar.a(shouldShowHomeAsUp());
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        // The super call still runs after handling home, so other handlers see the item too.
        return super.onOptionsItemSelected(item);
    }

}
