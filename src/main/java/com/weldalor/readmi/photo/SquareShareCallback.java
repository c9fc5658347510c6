/*
 * Holds one MiniProgram and shares it once a bitmap arrives: the Bitmap override compresses the
 * bitmap to PNG bytes, sets them as the MiniProgram's thumbnail and passes it to shareMiniProgram
 * on WeChatSdk.open(); the h override hands 200 and 200 to its argument's a.
 */
package com.weldalor.readmi.photo;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.f.a.h;
import com.tencent.mm.opensdk.wrapper.WeChatSdk;
import com.tencent.mm.opensdk.wrapper.model.share.MiniProgram;

import java.io.ByteArrayOutputStream;

public final class SquareShareCallback extends ShareHelper.EmptyTarget {
   final MiniProgram miniProgram;

   public SquareShareCallback(MiniProgram program) {
      this.miniProgram = program;
   }

   @Override
   public final void a(@NonNull Bitmap resource, @Nullable com.bumptech.glide.f.b.b_2<? super Bitmap> transition) {
      super.a(resource, transition);
      ByteArrayOutputStream output= new ByteArrayOutputStream();

      // As PNG is lossless the quality argument has no effect, so the thumbnail's byte size
      // follows the bitmap's dimensions and content.
      resource.compress(Bitmap.CompressFormat.PNG, 100, output);
      byte[] bytes= output.toByteArray();
      this.miniProgram.setThumbData(bytes);
      WeChatSdk.open().shareMiniProgram(this.miniProgram);
   }

   @Override
   public final void a(@NonNull h sizeCallback) {
      super.a(sizeCallback);
      sizeCallback.a(200, 200);
   }
}
