/*
 * Static accessors over PreferenceStore for photo-album state: guidance flags, a new-album flag, a
 * saved album draft and its edit record kept as JSON, a push tab index, the next interstitial ad
 * time and the last notification-guidance time. Each method gets the store through
 * PreferenceStore.getInstance(context) and touches one fixed key, so the methods share nothing but
 * those keys and need no call order.
 */
package com.weldalor.readmi.photo;

import android.content.Context;

import com.google.gson.Gson;

import com.weldalor.readmi.model.AlbumDetail;
import com.weldalor.readmi.model.AlbumEditRecord;
import com.weldalor.readmi.util.PreferenceStore;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public final class PhotoAlbumPrefs {
   public static boolean hasShownCreatePhotoAlbumGuidance(Context context) {
      // Reads false until true is stored under this key.
      return PreferenceStore.getInstance(context).getBoolean("has_show_create_photo_album_guidance", false);
   }

   public static boolean hasShownGuidanceInPhotoAlbumFragment(Context context) {
      return PreferenceStore.getInstance(context).getBoolean("has_show_create_photo_album_guidance_in_photo_album_fragment", false);
   }

   public static boolean hasNewPhotoAlbum(Context context) {
      return PreferenceStore.getInstance(context).getBoolean("has_new_photo_album", false);
   }

   public static void setNewPhotoAlbum(Context context, boolean hasNew) {
      PreferenceStore.getInstance(context).putBoolean2("has_new_photo_album", hasNew);
   }

   /**
    * Builds a new Gson per call and parses the stored JSON into an AlbumDetail; nothing here
    * catches a parse failure, so malformed stored text throws to the caller.
    */
   public static AlbumDetail getPhotoAlbumDraft(Context context) {
      String json = PreferenceStore.getInstance(context).getString("photo_album_draft");
      return NBSGsonInstrumentation.fromJson(new Gson(), json, AlbumDetail.class);
   }

   public static AlbumEditRecord getPhotoAlbumDraftEditRecord(Context context) {
      String json = PreferenceStore.getInstance(context).getString("photo_album_draft_edit_record");
      return NBSGsonInstrumentation.fromJson(new Gson(), json, AlbumEditRecord.class);
   }

   /**
    * Writes through the raw preferences editor rather than a put helper; apply updates memory at
    * once and saves to disk in the background.
    */
   public static void setPushIndexTabSelect(Context context, int index) {
      PreferenceStore.getInstance(context).preferences.edit().putInt("push_index_tab_select", index).apply();
   }

   public static void setNextShowInterstitialAdTime(Context context, long time) {
      PreferenceStore.getInstance(context).preferences.edit().putLong("next_show_interstitial_ad_time", time).apply();
   }

   public static boolean isFirstTimeEditPhotoAlbum(Context context) {
      // Defaults to true, so it reads as first time until false is stored under this key.
      return PreferenceStore.getInstance(context).getBoolean("is_first_time_edit_photo_album", true);
   }

   /**
    * The time is kept as a string, unlike the interstitial ad time, which is stored as a long.
    */
   public static String getLastShowOpenNotificationGuidanceTime(Context context) {
      return PreferenceStore.getInstance(context).getString("last_show_open_notification_guidance_time");
   }

   public static void setLastShowOpenNotificationGuidanceTime(Context context, String time) {
      PreferenceStore.getInstance(context).putString2("last_show_open_notification_guidance_time", time);
   }
}
