package com.weldalor.readmi.photo;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.b.q;

public final class PreviewImageLoader implements com.previewlibrary.b.a_2 {
   @Override
   public final void a(@NonNull Fragment fragment, @NonNull String path, ImageView imageView, @NonNull com.previewlibrary.b.b_2 target) {
      try{
          com.bumptech.glide.c_2.a(fragment).d().a(path).a(new com.bumptech.glide.f.g() {
              @Override
              public final boolean a(@Nullable q error) {
                  target.b();
                  return false;
              }

              @Override
              public final boolean a(Object resource) {
                  target.a();
                  return false;
              }
          }).a(imageView);
      }
       catch (Exception exception){
       }
   }

   @Override
   public final void b(@NonNull Fragment fragment, @NonNull String path, ImageView imageView, @NonNull com.previewlibrary.b.b_2 target) {
      try{
          com.bumptech.glide.c_2.a(fragment).e().a(path).a(new com.bumptech.glide.f.g() {
              @Override
              public final boolean a(@Nullable q error) {
                  target.b();
                  return false;
              }

              @Override
              public final boolean a(Object resource) {
                  target.a();
                  return false;
              }
          }).a(imageView);
      }
      catch (Exception exception){
      }}


   @Override
   public final void a(@NonNull Fragment fragment) {
      try{
          com.bumptech.glide.c_2.a(fragment).b();
      }
      catch (Exception exception){

      }
   }

   @Override
   public final void a(@NonNull Context context) {
      try{
           com.bumptech.glide.c_2.a(context).a();
      }
      catch (Exception exception){

      }
   }
}
