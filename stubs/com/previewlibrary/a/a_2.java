// Stand-in for the image preview library's "thumb view info" interface (com.previewlibrary, obfuscated a.a_2):
// one image handed to the preview screen. Written from the app's callers (model/PreviewItem).
package com.previewlibrary.a;

import android.graphics.Rect;
import android.os.Parcelable;

public interface a_2 extends Parcelable {

    /** The image's URL (or path) to show. */
    String a();

    /** Where the thumbnail sat on screen; may be null. The stand-in does not animate from it. */
    Rect b();
}
