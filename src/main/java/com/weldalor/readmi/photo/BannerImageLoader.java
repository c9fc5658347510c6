/*
 * Banner image loader: each banner item's source is loaded by Glide into its view, with the album
 * banner placeholder shown until the image arrives.
 */
package com.weldalor.readmi.photo;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.weldalor.readmi.R;
import com.youth.banner.loader.ImageLoader;

public final class BannerImageLoader extends ImageLoader {
  @Override
  public final void displayImage(Context context, Object source, View view) {
    // The cast is outside the try, so a view that is not an ImageView throws to the caller.
    ImageView imageView= (ImageView)view;
    try {
      RequestOptions requestOptions = new RequestOptions().placeholder(R.mipmap.fragment_photo_album_banner_placeholder);
      Glide.with(context).load(source).apply(requestOptions).into(imageView);
    } catch (Exception exception) {
    }
  }
}
