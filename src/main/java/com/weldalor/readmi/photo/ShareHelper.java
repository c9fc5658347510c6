/*
 * Shares a web page to WeChat with a thumbnail made from its icon URL, and defines the EmptyTarget
 * base that the share callbacks extend. shareWebPage fills a WebPage from the ShareInfo and scene,
 * Glide loads the icon at 200 by 200, and the ready bitmap is scaled or copied, turned by
 * compressThumb into a square JPEG at most 100 pixels wide, and shared through WeChatSdk.open().
 */
package com.weldalor.readmi.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.weldalor.readmi.model.ShareInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.tencent.mm.opensdk.wrapper.WeChatSdk;
import com.tencent.mm.opensdk.wrapper.model.share.WebPage;

import java.io.ByteArrayOutputStream;

@NBSInstrumented
public final class ShareHelper {
   public static void shareWebPage(final Context context, ShareInfo shareInfo, int scene) {
      final WebPage webPage = new WebPage();
      webPage.setTitle(shareInfo.shareTitle);
      webPage.setDescription(shareInfo.shareDesc);
      webPage.setScene(scene);
      webPage.setWebPageUrl(shareInfo.shareHtmlUrl);

      try {
         // An anonymous EmptyTarget receives the icon; a failed load reaches EmptyTarget's empty
         // onLoadFailed, so nothing is shared then.
         Glide.with(context).asBitmap().load(shareInfo.shareIconUrl).into(new ShareHelper.EmptyTarget() {
            @Override
            public final void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                super.onResourceReady(resource, transition);
                Bitmap thumb = resource;
                // Scaling happens only when both sides exceed 100: a 300 by 150 icon becomes 100
                // by 100, while an 80 by 300 icon is kept as is and later cropped to 80 by 80.
                if(resource.getHeight() > 100) {
                    if(resource.getWidth() > 100) {
                        thumb = Bitmap.createScaledBitmap(resource, 100, 100, true);
                    }
                }

                // compressThumb recycles its argument, so an unscaled bitmap is copied first to
                // keep Glide's own bitmap intact.
                if(thumb == resource) {
                    thumb = resource.copy(Bitmap.Config.ARGB_8888, false);
                }
                webPage.setThumbData(ShareHelper.compressThumb(thumb));
                WeChatSdk.open().shareWebPage(webPage);
            }

            @Override
            public final void getSize(@NonNull SizeReadyCallback sizeCallback) {
                super.getSize(sizeCallback);
                // Asks Glide to load the icon at 200 by 200 before the 100-pixel reduction above.
                sizeCallback.onSizeReady(200, 200);
            }
         });
      } catch (Exception ex) {
      }

   }

   /**
    * Crops the top-left square of the bitmap, draws it into an RGB_565 bitmap and returns it as
    * JPEG at quality 100. Both the input and the square bitmap are recycled, so callers must not
    * use the input afterwards.
    */
   public static byte[] compressThumb(Bitmap resource) {
      int offsetx;
      int offsety;
      // Crop to a square of the shorter side
      if(resource.getHeight() > resource.getWidth()) {
         offsetx = resource.getWidth();
         offsety = resource.getWidth();
      } else {
         offsetx = resource.getHeight();
         offsety = resource.getHeight();
      }

       // RGB_565 has no alpha, so transparent areas of the icon come out black.
       Bitmap square = Bitmap.createBitmap(offsetx, offsety, Bitmap.Config.RGB_565);
       Canvas canvas = new Canvas(square);

       while(true) {
           // Source and destination rectangles match, so nothing is scaled: a 100 by 60 bitmap
           // yields its left 60 by 60 block.
           canvas.drawBitmap(resource, new Rect(0, 0, offsetx, offsety), new Rect(0, 0, offsetx, offsety), null);
           resource.recycle();
           ByteArrayOutputStream output = new ByteArrayOutputStream();
           square.compress(Bitmap.CompressFormat.JPEG, 100, output);
           square.recycle();
           byte[] bytes = output.toByteArray();

           try {
               output.close();
           } catch (Exception e) {
               offsetx = resource.getHeight();
               offsety = resource.getHeight();
               continue;
           }

           return bytes;
       }
   }

   /**
    * Every method is a no-op and getRequest() returns null. Subclasses override only the bitmap and
    * sizeCallback methods, so their super calls do nothing.
    */
   static class EmptyTarget implements Target<Bitmap> {
      @Override
      public final void setRequest(@Nullable Request request) {
      }

      @Override
      public void getSize(@NonNull SizeReadyCallback sizeCallback) {
      }

      @Override
      public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
      }

      @Override
      public final void onLoadStarted(@Nullable Drawable drawable) {
      }

      @Override
      public final void removeCallback(@NonNull SizeReadyCallback sizeCallback) {
      }

      @Override
      public final void onLoadFailed(@Nullable Drawable drawable) {
      }

      @Override
      public final void onLoadCleared(@Nullable Drawable drawable) {
      }

      @Override
      public final void onStart() {
      }

      @Override
      public final void onStop() {
      }

      @Override
      public final void onDestroy() {
      }

      @Override
      @Nullable
      public final Request getRequest() {
         // With setRequest discarding its argument, Glide finds no earlier request on this target,
         // so each into() starts a fresh load.
         return null;
      }
   }
}
