/*
 * A template entry with its image URL, path, ids and link. Unlike AlbumTemplate, its type arrives
 * as a String, while template_type is an int.
 */
package com.weldalor.readmi.model;

import com.google.gson.annotations.SerializedName;

public final class TemplateItem {
    @SerializedName("img_url")
    public String imgUrl;
    @SerializedName("path")
    public String path;
    @SerializedName("original_id")
    public String originalId;
    @SerializedName("album_id")
    public String albumId;
    @SerializedName("url")
    public String url;
    @SerializedName("template_type")
    public int templateType;
    @SerializedName("type")
    public String type;
}
