/*
 * Compresses local photos and starts an upload of the results to the given URL, returning the
 * upload id or null. compressPhotos runs first; only when it returns a list does uploadPhotos
 * build the request, add device and auth values when present and attach each compressed file. A
 * compression failure or any exception while building the request gives null.
 */
package com.weldalor.readmi.photo;

import android.content.Context;
import android.text.TextUtils;

import com.weldalor.readmi.model.AuthSession;
import com.weldalor.readmi.module.config.AppConfig;
import com.weldalor.readmi.tracking.AdEventTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.gotev.uploadservice.o;
import net.gotev.uploadservice.r;

public final class PhotoUploader {
   public static String uploadPhotos(Context context, String url, List<String> paths, r delegate) {
      List<String> compressedPaths = compressPhotos(context, paths);
      // Null here means compression threw; the delegate, if given, receives a(context) before null
      // is returned.
      if (compressedPaths == null) {
         if (delegate != null) {
            delegate.a(context);
         }
         return null;
      }
      String uploadId = null;

      try {
         AuthSession session = SessionManager.getInstance(context).getLoginInfo();
         String deviceUuid = AppConfig.getDeviceUuid(context);
         o notificationConfig = new o();
         notificationConfig.c.c = true;
         notificationConfig.d.c = true;
         notificationConfig.e.c = true;
         notificationConfig.f.c = true;
         // The Platform value 1 and Version-Name value 2.5.2 are fixed literals in the code.
         net.gotev.uploadservice.g request = (net.gotev.uploadservice.g) new net.gotev.uploadservice.g(context, url,
                 (byte) 0).a(notificationConfig).c().a("Platform", "1").a("Version-Name", "2.5.2").a(delegate);
         // Device-UUID and Auth-Token are added only when available, so a request without a login
         // is still built, just without them.
         if (deviceUuid != null) {
            request.a("Device-UUID", deviceUuid);
         }

         if (session != null) {
            request.a("Auth-Token", session.authToken);
         }

         Iterator<String> pathIterator = compressedPaths.iterator();

         while(pathIterator.hasNext()) {
            String path = pathIterator.next();
            // Null entries are skipped and every file is attached under the same name,
            // photo_files.
            if (path != null) {
               request.b(path, "photo_files");
            }
         }

         uploadId = request.b();
      } catch (Exception ex) {
      }

      return uploadId;
   }

   private static List<String> compressPhotos(Context context, List<String> paths) {
      ArrayList<String> compressedPaths = new ArrayList<>();
      Iterator<String> pathIterator = paths.iterator();

      // Calls AdEventTracker.track once per input path; the path values are not read.
      while(pathIterator.hasNext()) {
         pathIterator.next();
         AdEventTracker.track();
      }

      // If compression throws, null is returned and no upload is started.
      try {
         e.a.a.e_2.a_2 builder = e.a.a.e_2.a(context).a(paths);
         builder.c = true;
         builder.g = PhotoUploader::shouldCompress;

         List<File> files = (List<File>) e.a.a.e_2.a(new e.a.a.e_2(builder, (byte) 0), builder.a);
         Iterator<File> fileIterator = files.iterator();

         while(fileIterator.hasNext()) {
            File compressed = fileIterator.next();
            AdEventTracker.track();
            compressedPaths.add(compressed.getAbsolutePath());
         }
      } catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }

      return compressedPaths;
   }

   /**
    * Case-sensitive: a.jpg gives true, a.gif false, an empty path false, and a.GIF true.
    */
   private static boolean shouldCompress(String path) {
      return !TextUtils.isEmpty(path) && !path.endsWith(".gif");
   }

}
