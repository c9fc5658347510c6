// Stand-in for the image preview library's load-result callback (com.previewlibrary, obfuscated b.b_2).
// Written from the app's callers (photo/PreviewImageLoader).
package com.previewlibrary.b;

public interface b_2 {

    /** The image is shown. */
    void a();

    /** The image could not be loaded. */
    void b();
}
