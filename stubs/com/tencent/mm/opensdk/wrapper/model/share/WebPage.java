// Stand-in for the in-house WeChat SDK wrapper (com.tencent.mm.opensdk.wrapper), which no
// registry serves: a web page to share (the values are only held).
package com.tencent.mm.opensdk.wrapper.model.share;

public final class WebPage {
    String title;
    String description;
    int scene;
    String webPageUrl;
    byte[] thumbData;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public void setWebPageUrl(String webPageUrl) {
        this.webPageUrl = webPageUrl;
    }

    public void setThumbData(byte[] thumbData) {
        this.thumbData = thumbData;
    }
}
