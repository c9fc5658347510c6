package com.weldalor.readmi.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Records which parts of an album were changed in the current edit. PhotoAlbumActivity.updateAlbum
 * sends only the parts whose flag is set: titleEdited the title, templateChanged the template,
 * musicChanged the music, photosChanged the photo ids and visibilityChanged isPublic.
 * descriptionsEdited makes the save store the photo descriptions first. Any set flag counts as an
 * unsaved change.
 * <p>
 * The record is saved with Gson in the pref photo_album_draft_edit_record. The SerializedName
 * values keep the stored JSON keys of earlier versions, so saved drafts still read back.
 * <p>
 * Serializable and non-final; all flags start false.
 */
public class AlbumEditRecord implements Serializable {
    @SerializedName("initialized")
    public boolean titleEdited;
    @SerializedName("warned")
    public boolean templateChanged;
    @SerializedName("dialogShown")
    public boolean musicChanged;
    @SerializedName("tipShown")
    public boolean photosChanged;
    @SerializedName("resultSeen")
    public boolean descriptionsEdited;
    @SerializedName("closed")
    public boolean visibilityChanged;

    /**
     * Returns all six flags to the false state of a new instance.
     */
    public final void reset() {
        titleEdited = false;
        templateChanged = false;
        musicChanged = false;
        photosChanged = false;
        descriptionsEdited = false;
        visibilityChanged = false;
    }

    /**
     * Idempotent; calling again changes nothing.
     */
    public final void markTemplateChanged() {
        if (templateChanged) return;
        templateChanged = true;
    }

    public final void markPhotosChanged() {
        if (photosChanged) return;
        photosChanged = true;
    }
}
