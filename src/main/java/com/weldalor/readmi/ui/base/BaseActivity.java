/*
 * Base activity that fills the base layout, removes the action bar shadow, styles the system bars
 * by API level and reports resume, pause and destroy to MobclickAgent. Every override here calls
 * super first, so subclasses that call super get this setup before their own code.
 */
package com.weldalor.readmi.ui.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.weldalor.readmi.R;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends AppCompatActivity {

    private ActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base);

        // The null check covers themes that provide no support action bar.
        actionBar = getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0.0F);
        }

        // API 23 to 25 get only dark status bar icons. From API 26 the navigation bar also turns
        // white with dark icons, a flag that needs API 26. Below API 23 the bars are left as they
        // are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setNavigationBarColor(Color.parseColor("#ffffffff"));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        MobclickAgent.onKillProcess(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
