// Stand-in for the youth Banner library's image loader (com.youth.banner.loader.ImageLoader): the app's
// subclass (photo/BannerImageLoader) puts one banner image into a view. Written from that caller.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public abstract class ImageLoader {

    /** Shows the image source (here a URL string) in view, an ImageView made by the Banner. */
    public abstract void displayImage(Context context, Object source, View view);
}
