// Stand-in for the NewbieGuide library's entry point and builder (com.app.hubert.guide, obfuscated a_2):
// shows guide pages one after another over the activity's content. Written from the app's caller
// (module/photoalbum/PhotoAlbumGuide.kt).
//
// Behaviour: b() (show) puts a full-size overlay into the activity's content view, inflates the first
// page's layout into it, calls the page's layout-inflated listener, plays its enter animation and calls
// the guide listener's a() (shown). A tap moves to the next page (pages made with b() only; other pages
// keep the overlay until back is pressed); after the last page the overlay is removed and the listener's
// b() (removed) is called. Unless a() (always show) was set, a guide with a label is shown once and then
// remembered in SharedPreferences.
package com.app.hubert.guide;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.app.hubert.guide.b.b_2;
import com.app.hubert.guide.b.c_2;

import java.util.ArrayList;
import java.util.List;

public final class a_2 {

    private static final String PREFS = "newbie_guide_shown";

    private a_2() {
    }

    /** Starts a guide for the activity. */
    public static Builder a(Activity activity) {
        return new Builder(activity);
    }

    public static final class Builder {
        private final Activity activity;
        private String label;
        private boolean alwaysShow;
        private b_2 listener;
        private final List<com.app.hubert.guide.c.a_2> pages = new ArrayList<>();

        private FrameLayout overlay;
        private View currentPage;
        private int index;
        private boolean leaving;

        Builder(Activity activity) {
            this.activity = activity;
        }

        /** The guide's label: a labelled guide is shown once unless a() is set. */
        public Builder a(String label) {
            this.label = label;
            return this;
        }

        /** Show the guide every time. */
        public Builder a() {
            this.alwaysShow = true;
            return this;
        }

        /** Told when the guide is shown and removed. */
        public Builder a(b_2 listener) {
            this.listener = listener;
            return this;
        }

        /** Adds a page. */
        public Builder a(com.app.hubert.guide.c.a_2 page) {
            if (page != null) {
                pages.add(page);
            }
            return this;
        }

        /** Shows the guide. */
        public void b() {
            if (activity == null || activity.isFinishing() || pages.isEmpty() || overlay != null) {
                return;
            }
            SharedPreferences prefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
            if (label != null && !alwaysShow && prefs.getBoolean(label, false)) {
                return;
            }
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (content == null) {
                return;
            }
            overlay = new FrameLayout(activity);
            overlay.setBackgroundColor(0xB3000000);
            overlay.setClickable(true);
            overlay.setFocusableInTouchMode(true);
            overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pages.get(index).isEverywhereCancelable()) {
                        next();
                    }
                }
            });
            overlay.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode != KeyEvent.KEYCODE_BACK) {
                        return false;
                    }
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        next();
                    }
                    return true;
                }
            });
            content.addView(overlay, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            overlay.requestFocus();
            index = 0;
            showPage();
            if (label != null) {
                prefs.edit().putBoolean(label, true).apply();
            }
            if (listener != null) {
                listener.a();
            }
        }

        private void showPage() {
            com.app.hubert.guide.c.a_2 page = pages.get(index);
            currentPage = page.getLayoutRes() == 0
                    ? new View(activity)
                    : LayoutInflater.from(activity).inflate(page.getLayoutRes(), overlay, false);
            overlay.addView(currentPage);
            c_2 inflated = page.getOnLayoutInflatedListener();
            if (inflated != null) {
                inflated.a(currentPage);
            }
            Animation enter = page.getEnterAnimation();
            if (enter != null) {
                currentPage.startAnimation(enter);
            }
        }

        private void next() {
            if (leaving || overlay == null) {
                return;
            }
            leaving = true;
            Animation exit = pages.get(index).getExitAnimation();
            long delay = 0;
            if (exit != null) {
                currentPage.startAnimation(exit);
                delay = exit.getDuration();
            }
            overlay.postDelayed(new Runnable() {
                @Override
                public void run() {
                    leaving = false;
                    if (overlay == null) {
                        return;
                    }
                    currentPage.clearAnimation();
                    overlay.removeView(currentPage);
                    index++;
                    if (index < pages.size()) {
                        showPage();
                    } else {
                        remove();
                    }
                }
            }, delay);
        }

        private void remove() {
            ViewGroup parent = (ViewGroup) overlay.getParent();
            if (parent != null) {
                parent.removeView(overlay);
            }
            overlay = null;
            currentPage = null;
            if (listener != null) {
                listener.b();
            }
        }
    }
}
