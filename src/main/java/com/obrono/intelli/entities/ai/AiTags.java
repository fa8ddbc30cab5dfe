/*
 * Gson-mapped tag summary: three counts and a map of SmartTag values keyed by string, plus a
 * minimum and maximum weight that carry no Gson annotations.
 */
package com.obrono.intelli.entities.ai;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

public class AiTags implements Serializable {
    /**
     * The counts are boxed Integer, so an absent key leaves them null, and unboxing a getter
     * result would then throw.
     */
    @Expose
    @SerializedName("UserTagCount")
    private Integer userTagCount;
    @Expose
    @SerializedName("AiTagCount")
    private Integer aiTagCount;
    @Expose
    @SerializedName("SocialTagCount")
    private Integer socialTagCount;
    /**
     * getTags returns this same map rather than a copy, so changes made through it alter this
     * object.
     */
    @Expose
    @SerializedName("Tags")

    private HashMap<String, SmartTag> tags;

    /**
     * Both start at 0 and change here only through their setters.
     */
    private int aiTagsMaxWeight = 0;
    private int aiTagsMinWeight = 0;

    public int getAiTagsMaxWeight() { return aiTagsMaxWeight; }
    public void setAiTagsMaxWeight(int maxWeight) { this.aiTagsMaxWeight = maxWeight; }

    public int getAiTagsMinWeight() { return aiTagsMinWeight; }
    public void setAiTagsMinWeight(int minWeight) { this.aiTagsMinWeight = minWeight; }

    public HashMap<String, SmartTag> getTags() {
        return tags;
    }

    public void setTags(HashMap<String, SmartTag> tags) {
        this.tags = tags;
    }

    public Integer getAiTagCount() {
        return aiTagCount;
    }

    public void setAiTagCount(Integer aiTagCount) {
        this.aiTagCount = aiTagCount;
    }

    public Integer getUserTagCount() {
        return userTagCount;
    }

    public void setUserTagCount(Integer userTagCount) {
        this.userTagCount = userTagCount;
    }

    public Integer getSocialTagCount() {
        return socialTagCount;
    }

    public void setSocialTagCount(Integer socialTagCount) {
        this.socialTagCount = socialTagCount;
    }
}
