// Stand-in for the Luban image-compression library (obfuscated here as e.a.a.e_2), which no
// registry serves. e_2.a(context) gives a builder; builder.a(paths) sets the images, field c keeps
// alpha (PNG for images with transparency), field g is the filter (false: hand the file back
// as it is). e_2.a(new e_2(builder, (byte) 0), context) compresses each image into
// <cacheDir>/compressed_images: decoded with BitmapFactory (sub-sampled so the longer side is
// at most 1920 px), turned upright by its EXIF orientation and written as JPEG; returns the
// result files in input order (an image that cannot be decoded is handed back unchanged).
package e.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class e_2 {
    private static final int MAX_SIDE = 1920;
    private static final int JPEG_QUALITY = 75;

    private final a_2 builder;

    public e_2(a_2 builder, byte unused) {
        this.builder = builder;
    }

    /** Starts a builder for the given context. */
    public static a_2 a(Context context) {
        return new a_2(context);
    }

    /** Compresses the builder's images; see the file comment. */
    public static List<File> a(e_2 luban, Context context) throws IOException {
        a_2 b = luban.builder;
        File outDir = new File(context.getCacheDir(), "compressed_images");
        if (!outDir.isDirectory() && !outDir.mkdirs()) {
            throw new IOException("cannot create " + outDir);
        }
        List<File> results = new ArrayList<>();
        for (String path : b.paths) {
            File source = new File(path);
            if (b.g != null && !b.g.a(path)) {
                results.add(source);
                continue;
            }
            File compressed = compress(source, outDir, b.c);
            results.add(compressed != null ? compressed : source);
        }
        return results;
    }

    private static File compress(File source, File outDir, boolean keepAlpha) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
        if (bitmap == null) {
            return null;
        }
        int degrees = exifRotation(source);
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) {
                bitmap.recycle();
                bitmap = rotated;
            }
        }
        boolean png = keepAlpha && bitmap.hasAlpha();
        File out = new File(outDir, System.nanoTime() + "_" + Math.abs(source.getPath().hashCode())
                + (png ? ".png" : ".jpg"));
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream);
        } finally {
            bitmap.recycle();
        }
        return out;
    }

    private static int exifRotation(File source) {
        try {
            int orientation = new ExifInterface(source.getPath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** The builder: a = context, c = keep alpha, g = filter. */
    public static final class a_2 {
        public final Context a;
        public boolean c;
        public Filter g;
        final List<String> paths = new ArrayList<>();

        a_2(Context context) {
            this.a = context;
        }

        /** Adds the images to compress. */
        public a_2 a(List<String> paths) {
            this.paths.addAll(paths);
            return this;
        }
    }

    /** Decides per path whether to compress it. */
    public interface Filter {
        boolean a(String path);
    }
}
