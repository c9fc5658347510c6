/*
 * Image viewer built on GPreviewActivity that adds a back icon, a page counter and a save button.
 * The a(List, int, Class) override records the image list and start position. onCreate uses them
 * for the first counter text, and onPageSelected keeps currentPosition and the counter in step as
 * pages change. The save button passes the entry at currentPosition to PhotoSaver.saveToAlbum.
 */
package com.weldalor.readmi.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.weldalor.readmi.R;
import com.weldalor.readmi.photo.PhotoSaver;
import com.weldalor.readmi.util.ViewUtils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.previewlibrary.GPreviewActivity;

import java.util.List;
import java.util.Locale;

@NBSInstrumented
public class DownloadPhotoActivity extends GPreviewActivity implements ViewPager.OnPageChangeListener {
    /**
     * Index of the page shown; the save button reads it.
     */
    private int currentPosition;
    /**
     * Set only in the a(List, int, Class) override. onCreate and onPageSelected read its size.
     */
    private List<com.previewlibrary.a.a_2> previews;
    private TextView pageCountView;

    @Override
    public final int a() {
        return R.layout.activty_download_photo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());

        super.onCreate(savedInstanceState);
        // Registers for page changes so onPageSelected keeps the counter and position current.
        a.addOnPageChangeListener(this);
        ViewUtils.hide((TextView) findViewById(R.id.ltAddDot));
        ImageView backImageView = findViewById(R.id.activity_download_photo_back);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                DownloadPhotoActivity.this.b();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        this.pageCountView = findViewById(R.id.activity_download_photo_title);
        // Needs previews to be set by this point. For example, start position 0 with 5 images
        // shows 1/5.
        pageCountView.setText(String.format(Locale.getDefault(), "%s/%s", currentPosition + 1, previews.size()));
        TextView saveButton = findViewById(R.id.activity_download_photo_download);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                List<com.previewlibrary.a.a_2> previews = DownloadPhotoActivity.this.previews;
                // A null list makes the tap do nothing; otherwise the entry at currentPosition is
                // saved.
                if (previews != null) {
                    PhotoSaver.saveToAlbum(DownloadPhotoActivity.this, previews.get(currentPosition).a());
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public final void a(List<com.previewlibrary.a.a_2> imgUrls, int position, Class<? extends com.previewlibrary.c.a_2> clzz) {
        super.a(imgUrls, position, clzz);
        // Stored after the super call so this class can read the list and start position later.
        this.previews = imgUrls;
        this.currentPosition = position;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        NBSActionInstrumentation.onPageSelectedEnter(position, this);
        if (pageCountView != null)
            pageCountView.setText(String.format(Locale.getDefault(), "%s/%s", position + 1, previews.size()));
        this.currentPosition = position;
        NBSActionInstrumentation.onPageSelectedExit();
    }

    /**
     * Only page selection matters here, so both scroll callbacks are left empty.
     */
    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onRestart() {
        // Each lifecycle hook places monitoring begin and end marks around the super call.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());

        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());

        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
