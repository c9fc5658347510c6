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
     * These four flags hold client state for SelectMusicFragment's rows and default to false.
     * playing: preview playback of this track is running (pause icon). preselected: the row that
     * matches the list's current selection, marked on bind. userToggled: the user has toggled
     * play/pause on this track, so binding no longer forces it to play. selected: the row picked
     * by click, which shows the confirm button. The SerializedName values keep the JSON keys of
     * earlier versions, since tracks are also stored inside the album draft.
     */
    @SerializedName("muted")
    public boolean userToggled;
    @SerializedName("cached")
    public boolean preselected;
    @SerializedName("favourite")
    public boolean playing;
    public boolean selected;
}
