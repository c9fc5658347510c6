package com.weldalor.readmi.photo;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.mm.opensdk.wrapper.WeChatSdk;
import com.tencent.mm.opensdk.wrapper.model.share.Photo;

import java.io.ByteArrayOutputStream;

/**
 * The resource must be a Bitmap, or the cast throws. The whole image goes out as PNG with no
 * resizing, so the byte size follows the source.
 */
public final class PhotoShareCallback extends com.bumptech.glide.f.a.g {
  final Photo photo;

  public PhotoShareCallback(Photo photo) {
    this.photo= photo;
  }

  @Override
  public final void a(@NonNull Object resource, @Nullable com.bumptech.glide.f.b.b_2 transition) {
      Bitmap bitmap = (Bitmap)resource;
      ByteArrayOutputStream output= new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
      byte[] bytes= output.toByteArray();
      this.photo.setPhoto(bytes);
      WeChatSdk.open().sharePhoto(this.photo);
  }
}
