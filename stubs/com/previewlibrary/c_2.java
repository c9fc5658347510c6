// Stand-in for the image preview library's loader holder (com.previewlibrary, obfuscated c_2): the one place
// the app's media loader is kept. Callers write it as c_2.a_2.a.a = loader (ui/activity/ArticleDetailActivity,
// ui/list/PhotoListAdapter). Written from those callers.
package com.previewlibrary;

public final class c_2 {

    /** The app's loader used by every preview page; null until the app sets it. */
    public com.previewlibrary.b.a_2 a;

    c_2() {
    }

    /** Holder of the single instance. */
    public static final class a_2 {
        public static final c_2 a = new c_2();

        private a_2() {
        }
    }
}
