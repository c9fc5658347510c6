// Stand-in for the image preview library's preview screen (com.previewlibrary.GPreviewActivity): shows the
// images from the builder (a_2) in a ViewPager, one page fragment (c.a_2 or the caller's subclass) per image,
// loaded through the app's loader. The app subclasses it (ui/activity/DownloadPhotoActivity) with its own
// layout from a(); that layout needs a ViewPager (found by type; any id) and may hold a TextView with
// id "ltAddDot", used as the position indicator. Written from the app's callers.
package com.previewlibrary;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GPreviewActivity extends FragmentActivity {

    /** The pager that shows the images. */
    protected ViewPager a;

    private final List<com.previewlibrary.a.a_2> images = new ArrayList<>();
    private Class<? extends com.previewlibrary.c.a_2> pageClass = com.previewlibrary.c.a_2.class;
    private TextView indicator;
    private a_2.a_3 indicatorType = a_2.a_3.Number;
    private boolean tapToClose;

    /** The layout of the screen; 0 (the default) builds a plain black pager screen. */
    public int a() {
        return 0;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("isFullscreen", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        int layout = a();
        if (layout != 0) {
            setContentView(layout);
        } else {
            FrameLayout root = new FrameLayout(this);
            root.setBackgroundColor(Color.BLACK);
            setContentView(root);
        }
        ViewGroup content = findViewById(android.R.id.content);
        a = findPager(content);
        if (a == null) {
            a = new ViewPager(this);
            content.addView(a, 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (a.getId() == View.NO_ID) {
            a.setId(View.generateViewId());
        }
        a.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                showPosition(index);
            }
        });
        int dotId = getResources().getIdentifier("ltAddDot", "id", getPackageName());
        View dot = dotId == 0 ? null : findViewById(dotId);
        if (dot instanceof TextView) {
            indicator = (TextView) dot;
        } else {
            indicator = new TextView(this);
            indicator.setTextColor(Color.WHITE);
            indicator.setTextSize(16f);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            lp.bottomMargin = Math.round(24 * getResources().getDisplayMetrics().density);
            content.addView(indicator, lp);
        }

        String type = getIntent().getStringExtra(a_2.EXTRA_INDICATOR);
        if (a_2.a_3.Dot.name().equals(type)) {
            indicatorType = a_2.a_3.Dot;
        }
        tapToClose = getIntent().getBooleanExtra(a_2.EXTRA_TAP_TO_CLOSE, false);
        ArrayList<com.previewlibrary.a.a_2> list =
                getIntent().getParcelableArrayListExtra(a_2.EXTRA_IMAGES);
        Serializable cls = getIntent().getSerializableExtra(a_2.EXTRA_FRAGMENT);
        Class<? extends com.previewlibrary.c.a_2> fragmentClass =
                cls instanceof Class && com.previewlibrary.c.a_2.class.isAssignableFrom((Class<?>) cls)
                        ? (Class<? extends com.previewlibrary.c.a_2>) cls
                        : com.previewlibrary.c.a_2.class;
        a(list == null ? new ArrayList<com.previewlibrary.a.a_2>() : list,
                getIntent().getIntExtra(a_2.EXTRA_POSITION, 0), fragmentClass);
    }

    /** Fills the pager with the images, one page of the given class each, and shows the one at position. */
    public void a(List<com.previewlibrary.a.a_2> list, int position, Class<? extends com.previewlibrary.c.a_2> fragmentClass) {
        images.clear();
        if (list != null) {
            images.addAll(list);
        }
        pageClass = fragmentClass == null ? com.previewlibrary.c.a_2.class : fragmentClass;
        int start = position < 0 || position >= images.size() ? 0 : position;
        a.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int index) {
                com.previewlibrary.c.a_2 page;
                try {
                    page = pageClass.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    page = new com.previewlibrary.c.a_2();
                }
                page.setArguments(com.previewlibrary.c.a_2.arguments(images.get(index), tapToClose));
                return page;
            }

            @Override
            public int getCount() {
                return images.size();
            }
        });
        a.setCurrentItem(start, false);
        showPosition(start);
    }

    private void showPosition(int index) {
        if (indicator == null) {
            return;
        }
        int count = images.size();
        if (count == 0) {
            indicator.setText("");
            return;
        }
        if (indicatorType == a_2.a_3.Dot) {
            StringBuilder dots = new StringBuilder();
            for (int i = 0; i < count; i++) {
                if (i > 0) dots.append(' ');
                dots.append(i == index ? '\u25CF' : '\u25CB');
            }
            indicator.setText(dots);
        } else {
            indicator.setText((index + 1) + "/" + count);
        }
    }

    /** Closes the preview. */
    public void b() {
        // Closing here is a plain finish with a fade-out; the library instead animates the image
        // back toward its thumbnail bounds.
        finish();
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        b();
    }

    @Override
    protected void onDestroy() {
        if (isFinishing() && c_2.a_2.a.a != null) {
            c_2.a_2.a.a.a(getApplicationContext());
        }
        super.onDestroy();
    }

    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ViewPager found = findPager(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
