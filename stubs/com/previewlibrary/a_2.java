// Stand-in for the image preview library's builder (com.previewlibrary, obfuscated a_2): collects the images,
// the start index, the page fragment class and options into an Intent, and starts the preview activity.
// Written from the app's callers (ui/activity/ArticleDetailActivity, ui/list/PhotoListAdapter, ui/MyPhotoActivity).
package com.previewlibrary;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class a_2 {

    /** How the preview screen shows the page position. */
    public enum a_3 {
        /** "2/5" */
        Number,
        /** a row of dots */
        Dot
    }

    static final String EXTRA_IMAGES = "com.previewlibrary.images";
    static final String EXTRA_POSITION = "com.previewlibrary.position";
    static final String EXTRA_FRAGMENT = "com.previewlibrary.fragment";
    static final String EXTRA_INDICATOR = "com.previewlibrary.indicator";
    static final String EXTRA_TAP_TO_CLOSE = "com.previewlibrary.tapToClose";
    static final String EXTRA_OPTION_A = "com.previewlibrary.optionA";

    /** The activity that starts the preview. */
    public Activity a;
    /** The Intent being built; callers may add extras or change its target class. */
    public Intent b;
    /** The preview activity class; GPreviewActivity when left null. */
    public Class<?> c;

    public a_2(Activity activity) {
        this.a = activity;
        this.b = new Intent();
    }

    /** Starts a builder for the given activity. */
    public static a_2 a(Activity activity) {
        return new a_2(activity);
    }

    /** The images to show, in order. A null list shows nothing. */
    public a_2 a(List<? extends com.previewlibrary.a.a_2> images) {
        ArrayList<com.previewlibrary.a.a_2> copy = new ArrayList<>();
        if (images != null) {
            copy.addAll(images);
        }
        b.putParcelableArrayListExtra(EXTRA_IMAGES, copy);
        return this;
    }

    /** The page fragment class (a subclass of c.a_2) used for every image. */
    public a_2 a(Class<? extends com.previewlibrary.c.a_2> fragmentClass) {
        b.putExtra(EXTRA_FRAGMENT, fragmentClass);
        return this;
    }

    /** The index shown first; out-of-range values (e.g. -1) open the first image. */
    public a_2 a(int position) {
        b.putExtra(EXTRA_POSITION, position);
        return this;
    }

    /** How the position is shown. */
    public a_2 a(a_3 type) {
        b.putExtra(EXTRA_INDICATOR, type == null ? a_3.Number.name() : type.name());
        return this;
    }

    /** A single tap on an image closes the preview. */
    public a_2 b() {
        b.putExtra(EXTRA_TAP_TO_CLOSE, true);
        return this;
    }

    /** Second option flag of the callers' chain; recorded in the Intent, the stand-in's screen does not act on it. */
    public a_2 a() {
        b.putExtra(EXTRA_OPTION_A, true);
        return this;
    }

    /** Starts the preview activity. */
    public void c() {
        if (c == null) {
            c = GPreviewActivity.class;
        }
        b.setClass(a, c);
        a.startActivity(b);
        a.overridePendingTransition(0, 0);
    }
}
