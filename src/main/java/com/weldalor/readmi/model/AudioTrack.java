package com.weldalor.readmi.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public final class AudioTrack implements Serializable {
    @SerializedName("audio_id")
    public int audioId;
    @SerializedName("name")
    public String name;
    @SerializedName("artist")
    public String artist;
    @SerializedName("tag_name")
    public String tagName;
    @SerializedName("audio_url")
    public String audioUrl;
    /**
     * These four flags have no SerializedName, hold client state and default to false.
     */
    public boolean muted;
    public boolean cached;
    public boolean favourite;
    public boolean selected;
}
