/*
 * Supplies the media selector's camera output file by calling GalleryUtils.createMediaFile(false).
 * The private constructor leaves INSTANCE as the only instance.
 */
package com.brilanex.mediaselector.util;

import com.weldalor.readmi.util.GalleryUtils;

import java.io.File;

public final class FileUtils {

    public static final FileUtils INSTANCE = new FileUtils();

    private FileUtils() { }

    /**
     * 创建拍照用的图片文件（外部存储 DCIM/Camera 下，由 FileProvider 共享）
     */
    public File createImageFile() {
        return GalleryUtils.createMediaFile(false);
    }
}
