/*
 * Writes image bytes as a timestamp-named .gif or .png under DCIM/Camera on external storage, then
 * asks the media scanner to index the file. File paths and streams are read fully into memory and
 * passed on to saveToGallery. The saving methods report failure as false instead of throwing.
 */
package com.weldalor.readmi.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class GalleryUtils {

	public static File createMediaFile(boolean isGif) {


		// A mkdirs failure is not reported here; writing the file then fails, and saveToGallery
		// returns false.
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		if (!dir.exists()) {
			dir.mkdirs();
		}

		return new File(dir, System.currentTimeMillis() + (isGif ? ".gif" : ".png"));
	}

	public static boolean saveToGallery(Context context, byte[] bytes, boolean isGif) {
		if (context == null || bytes == null) {
			return false;
		}
		try {
			File file = createMediaFile(isGif);
			InputStream is = new ByteArrayInputStream(bytes);
			try (FileOutputStream os = new FileOutputStream(file)) {
				// 循环读取流
				byte[] buffer = new byte[1024];
				int len;
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
				}
				os.flush();
			}
			// 刷新相册
			context.getApplicationContext().sendBroadcast(
					new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
			// The scan request is broadcast before returning, and the result only confirms that
			// the file exists.
			return file.exists();
		}
		catch (Exception e) {
			return false;
		}

	}

	/**
	 * Buffers the whole stream in memory; the caller keeps ownership of the stream and closes it.
	 */
	private static boolean saveStreamToGallery(Context context, InputStream is, boolean isGif) {
		if (context == null) {
			return false;
		}
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// 循环读取流
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			os.flush();
			return saveToGallery(context, os.toByteArray(), isGif);
		}
		catch (Exception e) {
			return false;
		}

	}

	public static boolean saveFileToGallery(Context context, String filePath, boolean isGif) {
		if (filePath == null) {
			return false;
		}

		// try-with-resources closes the file once its bytes are copied. A null context still opens
		// the file and then yields false.
		try (FileInputStream fileInputStream = new FileInputStream(filePath)) {

			return saveStreamToGallery(context, fileInputStream, isGif);
		}
		catch (Exception e) {
			return false;
		}

	}
}
