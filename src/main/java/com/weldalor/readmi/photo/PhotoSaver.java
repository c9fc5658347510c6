/*
 * Saves a remote image into the device gallery in two Glide passes: the URL is first loaded as a
 * Drawable, and once that is ready it is fetched again as a File, which GalleryUtils copies into
 * the gallery, flagged as a GIF when the first pass produced a GifDrawable. A toast then reports
 * whether the copy worked; a null context or URL returns without doing anything.
 */
package com.weldalor.readmi.photo;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.weldalor.readmi.R;
import com.weldalor.readmi.util.GalleryUtils;
import com.weldalor.readmi.toast.ToastHelper;

import java.io.File;

public final class PhotoSaver {
   public static void saveToAlbum(final Context context, final String url) {
       if (context != null) {
           if (url != null) {
               // The try only covers starting the loads; a Glide failure arrives later through
               // SimpleTarget's default, empty onLoadFailed, so a failed download shows no toast.
               try {
                   // The Drawable pass serves to learn the image type; its pixels are unused apart
                   // from the GifDrawable check.
                   Glide.with(context).asDrawable().load(url).into(new SimpleTarget<Drawable>() {
                       @Override
                       public final void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                           // Download the original file, then copy it into the gallery
                           Glide.with(context).asFile().load(url).into(new SimpleTarget<File>() {
                               @Override
                               public final void onResourceReady(@NonNull File downloaded, @Nullable Transition<? super File> fileTransition) {
                                   // isGif is true only when the first result is a GifDrawable.
                                   boolean isGif = resource instanceof GifDrawable;
                                   boolean saved = GalleryUtils.saveFileToGallery(context, downloaded.getPath(), isGif);
                                   if (saved) {
                                       ToastHelper.show(context, R.string.photo_saver_save_photo_to_album_successfully);
                                   } else {
                                       ToastHelper.show(context, R.string.photo_saver_save_photo_to_album_failed);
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
