/*
 * Declares a final tab fragment that adds nothing to TabFragment.
 */
package com.weldalor.readmi.ui.myhome;

import com.weldalor.readmi.tabs.TabFragment;

public final class MyHomeAlbumAdapter extends TabFragment {
}
