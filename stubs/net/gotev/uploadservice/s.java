// Stand-in for android-upload-service 3.x (net.gotev.uploadservice, names as the app calls them),
// which no registry serves (only the 4.x API is published): the older form of
// the upload delegate, whose error/cancel callbacks take no Context. It is an r, so it can be
// handed wherever an r is taken.
package net.gotev.uploadservice;

import android.content.Context;

public interface s extends r {
    /** The upload failed. */
    void a();

    /** The upload was cancelled. */
    void b();

    @Override
    default void a(Context context) {
        a();
    }

    @Override
    default void b(Context context) {
        b();
    }
}
