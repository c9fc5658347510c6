/*
 * Two flags, for title and audio, read from edit_history inside AlbumDetail. It is Serializable
 * like its container.
 */
package com.weldalor.readmi.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public final class EditHistory implements Serializable {
    @SerializedName("title")
    public boolean title;
    @SerializedName("audio")
    public boolean audio;
}
