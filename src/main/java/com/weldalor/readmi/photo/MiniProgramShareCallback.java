/*
 * Glide target that turns a loaded bitmap into a WeChat mini-program share. Glide first calls
 * getSize, which fixes the load size at 200 by 200; onResourceReady then encodes the bitmap as
 * PNG, stores the bytes as the mini-program's thumbnail and hands the mini-program to
 * WeChatSdk.open() to share.
 */
package com.weldalor.readmi.photo;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SizeReadyCallback;
import com.tencent.mm.opensdk.wrapper.WeChatSdk;
import com.tencent.mm.opensdk.wrapper.model.share.MiniProgram;

import java.io.ByteArrayOutputStream;

public final class MiniProgramShareCallback extends ShareHelper.EmptyTarget {
   final MiniProgram miniProgram;

   public MiniProgramShareCallback(MiniProgram program) {
      this.miniProgram = program;
   }

   @Override
   public final void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
      super.onResourceReady(resource, transition);
      ByteArrayOutputStream output= new ByteArrayOutputStream();

      // PNG is lossless, so the quality value 100 is ignored; the byte size depends only on the
      // decoded bitmap.
      resource.compress(Bitmap.CompressFormat.PNG, 100, output);
      byte[] bytes= output.toByteArray();
      this.miniProgram.setThumbData(bytes);
      WeChatSdk.open().shareMiniProgram(this.miniProgram);
   }

   @Override
   public final void getSize(@NonNull SizeReadyCallback sizeCallback) {
      super.getSize(sizeCallback);
      sizeCallback.onSizeReady(200, 200);
   }
}
