/*
 * Puts a URI on the system clipboard through one shared instance; when the clipboard service is
 * unavailable, the call does nothing.
 */
package com.weldalor.readmi.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;

public final class ClipboardUtil {

    public static final ClipboardUtil instance = new ClipboardUtil();

    private ClipboardUtil() {
    }

    public void copyToClipboard(Context context, Uri uri) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // newRawUri stores the URI as it is, without asking a content resolver for its MIME
            // type.
            clipboard.setPrimaryClip(ClipData.newRawUri("Label", uri));
        }
    }
}
