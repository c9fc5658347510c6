// Stand-in for the image preview library's media-loader interface (com.previewlibrary, obfuscated b.a_2):
// the app plugs its image loader in here (photo/PreviewImageLoader). Written from the app's callers.
package com.previewlibrary.b;

import android.content.Context;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

public interface a_2 {

    /** Loads a still image into imageView and reports the outcome to target. */
    void a(Fragment fragment, String path, ImageView imageView, b_2 target);

    /** Loads an animated (gif) image into imageView and reports the outcome to target. */
    void b(Fragment fragment, String path, ImageView imageView, b_2 target);

    /** The page fragment stops. */
    void a(Fragment fragment);

    /** The preview screen is closed: memory caches may be cleared. */
    void a(Context context);
}
