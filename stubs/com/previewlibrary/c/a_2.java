// Stand-in for the image preview library's page fragment (com.previewlibrary, obfuscated c.a_2): shows one
// image full size through the app's loader (c_2.a_2.a.a). The app subclasses it (ui/fragment/AlbumLongClickFragment).
// Written from the app's callers.
package com.previewlibrary.c;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.previewlibrary.GPreviewActivity;
import com.previewlibrary.c_2;

public class a_2 extends Fragment {

    static final String ARG_ITEM = "com.previewlibrary.item";
    static final String ARG_TAP_TO_CLOSE = "com.previewlibrary.tapToClose";

    /** The image this page shows (set from the arguments in onCreate). */
    public com.previewlibrary.a.a_2 a;
    /** The view that shows the image (set in onCreateView). */
    public ImageView b;

    private ProgressBar progress;
    private TextView failure;

    /** Arguments for one page; used by GPreviewActivity. */
    public static Bundle arguments(com.previewlibrary.a.a_2 item, boolean tapToClose) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_ITEM, item);
        args.putBoolean(ARG_TAP_TO_CLOSE, tapToClose);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            args.setClassLoader(getClass().getClassLoader());
            a = args.getParcelable(ARG_ITEM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(Color.BLACK);
        // A plain ImageView scaled to fit: unlike the library's zoomable image view, it has no
        // pinch or double-tap zoom and no opening animation from the thumbnail rectangle.
        b = new ImageView(inflater.getContext());
        b.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(b, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progress = new ProgressBar(inflater.getContext());
        progress.setIndeterminate(true);
        root.addView(progress, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        failure = new TextView(inflater.getContext());
        failure.setTextColor(Color.WHITE);
        failure.setText("\u2716");
        failure.setTextSize(32f);
        failure.setVisibility(View.GONE);
        root.addView(failure, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.getBoolean(ARG_TAP_TO_CLOSE)) {
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = getActivity();
                    if (activity instanceof GPreviewActivity) {
                        ((GPreviewActivity) activity).b();
                    } else if (activity != null) {
                        activity.finish();
                    }
                }
            });
        }
        load();
    }

    private void load() {
        com.previewlibrary.b.a_2 loader = c_2.a_2.a.a;
        String url = a == null ? null : a.a();
        if (loader == null || url == null) {
            progress.setVisibility(View.GONE);
            failure.setVisibility(url == null ? View.VISIBLE : View.GONE);
            return;
        }
        com.previewlibrary.b.b_2 target = new com.previewlibrary.b.b_2() {
            @Override
            public void a() {
                if (progress != null) progress.setVisibility(View.GONE);
                if (failure != null) failure.setVisibility(View.GONE);
            }

            @Override
            public void b() {
                if (progress != null) progress.setVisibility(View.GONE);
                if (failure != null) failure.setVisibility(View.VISIBLE);
            }
        };
        String lower = url.toLowerCase(java.util.Locale.ROOT);
        int query = lower.indexOf('?');
        if (query >= 0) lower = lower.substring(0, query);
        if (lower.endsWith(".gif")) {
            loader.b(this, url, b, target);
        } else {
            loader.a(this, url, b, target);
        }
    }

    @Override
    public void onStop() {
        com.previewlibrary.b.a_2 loader = c_2.a_2.a.a;
        if (loader != null) {
            loader.a(this);
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        progress = null;
        failure = null;
        super.onDestroyView();
    }
}
