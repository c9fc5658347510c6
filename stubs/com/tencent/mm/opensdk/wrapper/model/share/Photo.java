// Stand-in for the in-house WeChat SDK wrapper (com.tencent.mm.opensdk.wrapper), which no
// registry serves: an image to share (the values are only held).
package com.tencent.mm.opensdk.wrapper.model.share;

public final class Photo {
    String title;
    String description;
    int scene;
    byte[] photo;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public void setPhoto(byte[] photo) {
        this.photo = photo;
    }
}
