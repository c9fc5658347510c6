// Stand-in for the NewbieGuide library's layout-inflated listener (com.app.hubert.guide, obfuscated b.c_2).
// Written from the app's caller (module/photoalbum/PhotoAlbumGuide.kt).
package com.app.hubert.guide.b;

import android.view.View;

public interface c_2 {

    /** A guide page's layout was inflated; view is its root. */
    void a(View view);
}
