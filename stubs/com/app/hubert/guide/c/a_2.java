// Stand-in for the NewbieGuide library's guide page (com.app.hubert.guide, obfuscated c.a_2): one page of a
// guide, i.e. a layout plus its enter/exit animations. Written from the app's caller
// (module/photoalbum/PhotoAlbumGuide.kt).
package com.app.hubert.guide.c;

import android.view.animation.Animation;

import com.app.hubert.guide.b.c_2;

public final class a_2 {

    private int layoutRes;
    private boolean everywhereCancelable;
    private Animation enter;
    private Animation exit;
    private c_2 onInflated;

    private a_2() {
    }

    /** A new, empty page. */
    public static a_2 a() {
        return new a_2();
    }

    /** The page's layout. */
    public a_2 a(int layoutRes) {
        this.layoutRes = layoutRes;
        return this;
    }

    /** A tap anywhere on the page moves on to the next page. */
    public a_2 b() {
        this.everywhereCancelable = true;
        return this;
    }

    /** Animation played when the page appears. */
    public a_2 a(Animation enter) {
        this.enter = enter;
        return this;
    }

    /** Animation played when the page goes away. */
    public a_2 b(Animation exit) {
        this.exit = exit;
        return this;
    }

    /** Called with the page's root view right after its layout is inflated. */
    public a_2 a(c_2 listener) {
        this.onInflated = listener;
        return this;
    }

    // Read by the guide (com.app.hubert.guide.a_2).
    public int getLayoutRes() {
        return layoutRes;
    }

    public boolean isEverywhereCancelable() {
        return everywhereCancelable;
    }

    public Animation getEnterAnimation() {
        return enter;
    }

    public Animation getExitAnimation() {
        return exit;
    }

    public c_2 getOnLayoutInflatedListener() {
        return onInflated;
    }
}
