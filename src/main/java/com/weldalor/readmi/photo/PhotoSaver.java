package com.weldalor.readmi.photo;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.weldalor.readmi.R;
import com.weldalor.readmi.util.GalleryUtils;
import com.weldalor.readmi.util.ToastUtils;

import java.io.File;

public final class PhotoSaver {
   /**
    * A null context or url returns at once, with no toast and no request.
    */
   public static void saveToAlbum(final Context context, final String url) {
       if (context != null) {
           if (url != null) {
               try {
                   final boolean showToast = true;
                   // Two requests on the same url. The first result only decides isGif; the second
                   // yields the File whose path is copied into the gallery.
                   com.bumptech.glide.c_2.b(context).f().a(url).a(new com.bumptech.glide.f.a.g() {
                       @Override
                       public final void a(@NonNull Object resource, @Nullable com.bumptech.glide.f.b.b_2 transition) {
                           final Drawable drawable = (Drawable)resource;
                           // Download the original file, then copy it into the gallery
                           com.bumptech.glide.c_2.b(context).h().a(url).a(new com.bumptech.glide.f.a.g() {
                               @Override
                               public final void a(@NonNull Object downloaded, @Nullable com.bumptech.glide.f.b.b_2 fileTransition) {
                                   File file = (File)downloaded;
                                   // isGif is true only when the first result is an instance of
                                   // c_2.
                                   boolean isGif = drawable instanceof com.bumptech.glide.load.d.e.c_2;
                                   boolean saved = GalleryUtils.saveFileToGallery(context, file.getPath(), isGif);
                                   // showToast is always true, so every finished save shows either
                                   // the success or the failed message.
                                   if (showToast) {
                                       if (saved) {
                                           ToastUtils.show(context, R.string.photo_saver_save_photo_to_album_successfully, new Object[0]);
                                       } else {
                                           ToastUtils.show(context, R.string.photo_saver_save_photo_to_album_failed, new Object[0]);
                                       }
                                   }

                               }
                           });
                       }
                   });
               } catch (Exception ex) {
               }
           }
       }

   }
}
