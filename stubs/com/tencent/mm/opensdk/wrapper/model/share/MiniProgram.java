// Stand-in for the in-house WeChat SDK wrapper (com.tencent.mm.opensdk.wrapper), which no
// registry serves: a mini-program to share or launch (the values are only held).
package com.tencent.mm.opensdk.wrapper.model.share;

public final class MiniProgram {
    String originalId;
    String path;
    int version;
    String title;
    String description;
    String webPageUrl;
    byte[] thumbData;

    public void setOriginalId(String originalId) {
        this.originalId = originalId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setWebPageUrl(String webPageUrl) {
        this.webPageUrl = webPageUrl;
    }

    public void setThumbData(byte[] thumbData) {
        this.thumbData = thumbData;
    }
}
