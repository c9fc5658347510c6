/*
 * Share card data: image, icon, title, description and HTML URL. Several album and user types
 * embed it, so it is Serializable to let AlbumDetail and UserDetail be serialized.
 */
package com.weldalor.readmi.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public final class ShareInfo implements Serializable {
    @SerializedName("share_img_url")
    public String shareImgUrl;
    @SerializedName("share_icon_url")
    public String shareIconUrl;
    @SerializedName("share_title")
    public String shareTitle;
    @SerializedName("share_desc")
    public String shareDesc;
    @SerializedName("share_html_url")
    public String shareHtmlUrl;
}
