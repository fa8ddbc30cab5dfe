/*
 * Gson-mapped model of one emoji entry. Each field is filled from the JSON key named in its
 * `@SerializedName`. It is Serializable so it can be passed as a whole.
 */
package com.obrono.intelli.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class LifeEmojiObject implements Serializable {
    @SerializedName("DisplayName")
    private String displayName;

    @SerializedName("ID")
    private String id;

    @SerializedName("Labels")
    private ArrayList<String> tags;

    @SerializedName("URI")
    private String iconUrl;

    @SerializedName("Version")
    private int emojiThumbVersion;

    @SerializedName("CreateDate")
    private long createDate;


    /**
     * Returns "" instead of null when the JSON had no display name.
     */
    public String getDisplayName() {
        return displayName != null ? displayName : "";
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    /**
     * Adds the thumbnail version as a query parameter, so the stored URI must already have a query
     * string. For example, version 3 adds "&ThumbVersion=3". A different version gives a different
     * URL.
     */
    public String getIconUrl() {
        return iconUrl + "&ThumbVersion=" + emojiThumbVersion;
    }

    public int getEmojiThumbVersion() {
        return emojiThumbVersion;
    }

    public void setEmojiThumbVersion(int emojiThumbVersion) {
        this.emojiThumbVersion = emojiThumbVersion;
    }

    public void setIconUrl(String imageUrl) {
        this.iconUrl = imageUrl;

    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }
}
