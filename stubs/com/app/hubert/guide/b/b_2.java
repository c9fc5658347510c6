// Stand-in for the NewbieGuide library's guide-changed listener (com.app.hubert.guide, obfuscated b.b_2).
// Written from the app's caller (module/photoalbum/PhotoAlbumGuide.kt).
package com.app.hubert.guide.b;

public interface b_2 {

    /** The guide is shown. */
    void a();

    /** The guide is removed. */
    void b();
}
