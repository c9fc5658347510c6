/*
 * Glide-backed loading for a preview library: a loads a path as a static bitmap and b as an
 * animated GIF into the given ImageView, each reporting failure through the target's b and success
 * through its a. The Fragment overload of a stops that fragment's Glide requests and the Context
 * overload clears Glide's memory cache. Every call drops any exception thrown while it starts.
 */
package com.weldalor.readmi.photo;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class PreviewImageLoader implements com.previewlibrary.b.a_2 {
   @Override
   public final void a(@NonNull Fragment fragment, @NonNull String path, ImageView imageView, @NonNull com.previewlibrary.b.b_2 target) {
      try{
          Glide.with(fragment).asBitmap().load(path).listener(new RequestListener<Bitmap>() {
              @Override
              public final boolean onLoadFailed(@Nullable GlideException error, Object model, Target<Bitmap> glideTarget, boolean isFirstResource) {
                  target.b();
                  // Returning false leaves Glide's normal failure handling in place, so the
                  // ImageView is still updated after the target is told.
                  return false;
              }

              @Override
              public final boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> glideTarget, DataSource dataSource, boolean isFirstResource) {
                  target.a();
                  // False lets Glide still place the bitmap into the ImageView after target.a()
                  // runs.
                  return false;
              }
          }).into(imageView);
      }
       catch (Exception exception){
       }
   }

   @Override
   public final void b(@NonNull Fragment fragment, @NonNull String path, ImageView imageView, @NonNull com.previewlibrary.b.b_2 target) {
      try{
          // Data that is not a GIF fails to decode here and ends in onLoadFailed, calling
          // target.b().
          Glide.with(fragment).asGif().load(path).listener(new RequestListener<GifDrawable>() {
              @Override
              public final boolean onLoadFailed(@Nullable GlideException error, Object model, Target<GifDrawable> glideTarget, boolean isFirstResource) {
                  target.b();
                  return false;
              }

              @Override
              public final boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> glideTarget, DataSource dataSource, boolean isFirstResource) {
                  target.a();
                  return false;
              }
          }).into(imageView);
      }
      catch (Exception exception){
      }}


   @Override
   public final void a(@NonNull Fragment fragment) {
      try{
          // onStop on the fragment's RequestManager pauses its requests; it does not clear them.
          Glide.with(fragment).onStop();
      }
      catch (Exception exception){

      }
   }

   @Override
   public final void a(@NonNull Context context) {
      try{
           // Glide requires clearMemory on the main thread; from another thread it throws and the
           // catch drops it.
           Glide.get(context).clearMemory();
      }
      catch (Exception exception){

      }
   }
}
