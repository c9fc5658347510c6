package com.weldalor.readmi.photo;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.mm.opensdk.wrapper.WeChatSdk;
import com.tencent.mm.opensdk.wrapper.model.share.Photo;

import java.io.ByteArrayOutputStream;

/**
 * The resource is loaded as a Bitmap. The whole image goes out as PNG with no
 * resizing, so the byte size follows the source.
 */
public final class PhotoShareCallback extends com.bumptech.glide.request.target.SimpleTarget<Bitmap> {
  final Photo photo;

  public PhotoShareCallback(Photo photo) {
    this.photo= photo;
  }

  @Override
  public final void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
      Bitmap bitmap = resource;
      ByteArrayOutputStream output= new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
      byte[] bytes= output.toByteArray();
      this.photo.setPhoto(bytes);
      WeChatSdk.open().sharePhoto(this.photo);
  }
}
