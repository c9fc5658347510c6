/*
 * Connects the choose-photo bottom sheet to PhotoAlbumActivity. Taking a photo creates a new album
 * from the camera, and choosing from the gallery creates one from existing photos. After either
 * choice an analytics event is sent, tagged with a type label taken from the activity's albumType,
 * so albumType is read at the moment of the choice.
 */
package com.weldalor.readmi.ui.activity;

import com.weldalor.readmi.module.analytics.Analytics;
import com.weldalor.readmi.ui.fragment.ChoosePhotoBottomSheetFragment;

import java.util.HashMap;
import java.util.Map;

// 选择照片弹框选择结果监听器
final class ChoosePhotoResultListener implements ChoosePhotoBottomSheetFragment.ChoosePhotoListener {
    ChoosePhotoResultListener(PhotoAlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTakePhoto() {
        // The album is created before the event is tracked, so a failure during tracking cannot
        // stop the album from being created.
        activity.createNewAlbumFromCamera(2);
        Map<String, String> map = new HashMap<>(1);
        // Album types 1, 2 and 5 each get a type label; any other value sends the event with an
        // empty map.
        switch (activity.albumType) {
            case 1:
                // 普通照片
                map.put("type", "normal");
                break;
            case 2:
                // 照片横式
                map.put("type", "landscape");
                break;
            case 5:
                // 3D 照片
                map.put("type", "three_dimensions");
                break;
            default:
                break;
        }
        Analytics.track(activity.getTakePhotoEventContext(), "choosePhotoDialogTakePhoto", map);
    }

    @Override
    public void onChooseFromAlbum() {
        activity.createNewAlbumFromPhoto();
        Map<String, String> map = new HashMap<>(1);
        // The same mapping as in onTakePhoto, with the event context taken from the select-photo
        // side instead.
        switch (activity.albumType) {
            case 1:
                // 普通照片
                map.put("type", "normal");
                break;
            case 2:
                // 照片横式
                map.put("type", "landscape");
                break;
            case 5:
                // 3D 照片
                map.put("type", "three_dimensions");
                break;
            default:
                break;
        }
        Analytics.track(activity.getSelectPhotoEventContext(), "choosePhotoDialogSelectPhoto", map);
    }

    final PhotoAlbumActivity activity;
}
