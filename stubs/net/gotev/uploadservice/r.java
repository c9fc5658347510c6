// Stand-in for android-upload-service 3.x (net.gotev.uploadservice, names as the app calls them),
// which no registry serves (only the 4.x API is published): the upload
// delegate (status callbacks) as the app implements it; g calls it on the main thread.
package net.gotev.uploadservice;

import android.content.Context;

public interface r {
    /** The upload failed (no answer, or a non-2xx answer). */
    void a(Context context);

    /** The server answered 2xx; the response holds the body. */
    void a(Context context, k response);

    /** The upload was cancelled. */
    void b(Context context);
}
