/*
 * A template a user can pick for an album, carrying its default title, music and HTML page. Gson
 * parses it, and it is Serializable so that AlbumDetail can carry it.
 */
package com.weldalor.readmi.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

public final class AlbumTemplate implements Serializable {
    @SerializedName("template_id")
    public int templateId;
    @SerializedName("template_type")
    public int templateType;
    @SerializedName("name")
    public String name;
    @SerializedName("tag_name")
    public String tagName;
    @SerializedName("album_id")
    public String albumId;
    @SerializedName("cover_img_url")
    public String coverImgUrl;
    @SerializedName("html_url")
    public String htmlUrl;
    @SerializedName("landscape_ids")
    public List<Integer> landscapeIds;
    @SerializedName("default_title")
    public String defaultTitle;
    @SerializedName("audio")
    public AudioTrack audio;
    /**
     * Without a SerializedName, Gson reads and writes this field under the key selected. It holds
     * a client-side pick and starts false.
     */
    public boolean selected;
}
