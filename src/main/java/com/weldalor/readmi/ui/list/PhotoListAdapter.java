/*
 * Binds album photos into a RecyclerView list host, one image per row. When clickable, tapping a
 * photo gathers all non-empty photo URLs in list order, wraps them as PreviewItem objects and
 * hands them with the tapped photo's index to a preview builder that targets DownloadPhotoActivity
 * with isFullscreen set. attach installs a PreviewImageLoader in the preview library before any
 * tap can open it.
 */
package com.weldalor.readmi.ui.list;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldalor.readmi.R;
import com.weldalor.readmi.common.GlideImageLoader;
import com.weldalor.readmi.host.list.ListHost;
import com.weldalor.readmi.model.AlbumPhoto;
import com.weldalor.readmi.model.PreviewItem;
import com.weldalor.readmi.photo.PreviewImageLoader;
import com.weldalor.readmi.ui.activity.DownloadPhotoActivity;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public final class PhotoListAdapter extends ListHost<AlbumPhoto, RecyclerView.ViewHolder> {
  /**
   * True from the constructor; when false, bindViewHolder attaches no click listener to the photo.
   */
  public boolean clickable;

  public PhotoListAdapter() {
    clickable = true;
  }

  @Override
  public final void bindViewHolder(int viewType, RecyclerView.ViewHolder holder, int position, int offsetInGroup) {
    PhotoViewHolder vHolder = (PhotoViewHolder) holder;
    final AlbumPhoto photo = items.get(position);
    // A placeholder resource of 0 is passed for photos.
    GlideImageLoader.loadImageWithPlaceholder(context, vHolder.photo, photo.imgUrl, 0);
    if (clickable) {
      vHolder.photo.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
          NBSActionInstrumentation.onClickEventEnter(view, this);
          List<AlbumPhoto> items = PhotoListAdapter.this.items;
          AlbumPhoto clickedPhoto = photo;
          List<String> imgUrls = null;
          // URLs are collected from the whole list at tap time, skipping null photos and empty
          // URLs, so list order decides preview order.
          if (items != null && items.size() != 0) {
            imgUrls = new ArrayList<>();
            for (AlbumPhoto p : items) {
              if (p != null && !TextUtils.isEmpty(p.imgUrl)) {
                imgUrls.add(p.imgUrl);
              }
            }
          }
          if (imgUrls != null) {
            // Index of the first matching URL: a photo with an empty URL gives -1, and duplicate
            // URLs resolve to the earliest one.
            int target = imgUrls.indexOf(clickedPhoto != null ? clickedPhoto.imgUrl : null);
            // The builder is started from the activity of the first fragment known to
            // fragmentManager.
            Fragment fragment = fragmentManager.getFragments().get(0);
            com.previewlibrary.a_2 builder = new com.previewlibrary.a_2(fragment.getActivity()).a(wrapPhotos(imgUrls));
            builder.c = DownloadPhotoActivity.class;
            builder.b.setClass(builder.a, DownloadPhotoActivity.class);
            com.previewlibrary.a_2 configured = builder.a(target).b().a();
            // An isFullscreen extra of true is added after configuration.
            configured.b.putExtra("isFullscreen", true);
            configured.c();
          }
          NBSActionInstrumentation.onClickEventExit();
        }
      });
    }
  }

  @Override
  public final RecyclerView.ViewHolder createViewHolder(int viewType, View itemView) {
    return new PhotoViewHolder(itemView);
  }

  @Override
  public final int getLayoutRes(int viewType) {
    return R.layout.list_item_photo;
  }

  @Override
  public final void attach(FragmentManager fragmentManager, ViewGroup container) {
    super.attach(fragmentManager, container);
    // Runs on each attach, so the loader is in place before any photo tap.
    com.previewlibrary.c_2.a_2.a.a = new PreviewImageLoader();
  }

  final class PhotoViewHolder extends RecyclerView.ViewHolder {
    ImageView photo;

    PhotoViewHolder(@NonNull View itemView) {
      super(itemView);
      photo = itemView.findViewById(R.id.photo_list_item_photo);
    }
  }

  /**
   * Returns null for an empty list, otherwise one PreviewItem per URL in the same order; e.g. when
   * every photo has an empty URL, the click handler collects an empty list and gets null here.
   */
  static List<PreviewItem> wrapPhotos(List<String> imgUrls) {
    if (imgUrls.size() == 0) {
      return null;
    }
    List<PreviewItem> urls = new ArrayList<>();
    for (String s : imgUrls) {
      urls.add(new PreviewItem(s));
    }
    return urls;
  }
}
