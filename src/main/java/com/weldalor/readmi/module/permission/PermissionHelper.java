package com.weldalor.readmi.module.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The runtime permissions that MainActivity asks for: storage, to pick photos from the gallery and
 * save photos to it. The results come back to MainActivity (request code 101).
 */
public final class PermissionHelper {

    public Activity activity;
    public List<PermissionItem> permissionItems = new ArrayList<>();
    /** A dialog still waiting for the user; results are left alone while it is shown. */
    public Dialog pendingDialog;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
        if (Build.VERSION.SDK_INT >= 33) {
            permissionItems.add(new PermissionItem(Manifest.permission.READ_MEDIA_IMAGES, "读取相册中的照片，用于制作相册"));
        } else {
            permissionItems.add(new PermissionItem(Manifest.permission.READ_EXTERNAL_STORAGE, "读取相册中的照片，用于制作相册"));
        }
        if (Build.VERSION.SDK_INT <= 28) {
            permissionItems.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "保存照片到相册"));
        }
    }

    /** Requests the permissions not granted yet; does nothing when all are granted. */
    public void requestPermissions() {
        List<String> missing = new ArrayList<>();
        for (PermissionItem item : permissionItems) {
            if (ContextCompat.checkSelfPermission(activity, item.permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(item.permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 101);
        }
    }

    public boolean hasAllPermissions() {
        for (PermissionItem item : permissionItems) {
            if (ContextCompat.checkSelfPermission(activity, item.permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** The permission's name as the settings screen shows it. */
    public String getPermissionName(String permission) {
        if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)
                || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            return "存储";
        }
        if (Manifest.permission.READ_MEDIA_IMAGES.equals(permission)) {
            return "照片";
        }
        return permission;
    }

    public static final class PermissionItem {
        public final String permission;
        public final String description;

        public PermissionItem(String permission, String description) {
            this.permission = permission;
            this.description = description;
        }
    }
}
