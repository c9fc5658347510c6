package com.brilanex.mediaselector.broadcast;

/**
 * 用户选择媒体文件页面的回调接口
 */
public interface MediaActionCallback {
    /**
     * 当用户点击确认按钮后
     */
    void onConfirmClicked(String key);

    /**
     * 当用户点击返回按钮后
     */
    void onBackClicked(String key);

    /**
     * 当用户点击拍照按钮后
     */
    void onTakePhotoClicked(String key);

    /**
     * 当在媒体文件预览页面中，用户点击选择媒体文件按钮后
     */
    void onPreviewSelectClicked(String key);

    /**
     * 当在媒体文件预览页面中，用户点击取消选择媒体文件按钮后
     */
    void onPreviewDeselectClicked(String key);
}
