/*
 * An AlbumBase plus a review status code and the text describing why it was declined.
 */
package com.weldalor.readmi.model;

import com.google.gson.annotations.SerializedName;

public final class ReviewedAlbum extends AlbumBase {
    @SerializedName("status")
    public int status;
    @SerializedName("decline_desc")
    public String declineDesc;
}
