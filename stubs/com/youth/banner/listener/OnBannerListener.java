// Stand-in for the youth Banner library's click listener (com.youth.banner): told which banner image was
// tapped. The app passes it as a lambda (ui/list/AlbumSquareListFragment). Written from that caller.
package com.youth.banner.listener;

public interface OnBannerListener {

    /** The image at position (index into the list given to setImages) was tapped. */
    void onBannerClick(int position);
}
