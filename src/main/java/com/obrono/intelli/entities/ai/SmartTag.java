/*
 * Tag data with text, a weight, a type and a map from text to integers, comparable by weight so a
 * list of tags can be sorted with Collections.sort.
 */
package com.obrono.intelli.entities.ai;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Implements the raw Comparable, so compareTo takes an Object and casts it.
 */
public class SmartTag implements Serializable,Comparable {
    private String[] TagText;
    private int TagWeight;
    private String TagType;

    private HashMap<String,Integer> TagTextInfo;

    public String[] getTagText() {
        return TagText;
    }

    public void setTagText(String[] tagText) {
        this.TagText = tagText;
    }

    public int getTagWeight() {
        return TagWeight;
    }

    public void setTagWeight(int tagWeight) {
        this.TagWeight = tagWeight;
    }

    public String getTagType() {
        return TagType;
    }

    public void setTagType(String tagType) {
        this.TagType = tagType;
    }

    public HashMap<String, Integer> getTagTextInfo() {
        return TagTextInfo;
    }

    public void setTagTextInfo(HashMap<String, Integer> tagTextInfo) {
        TagTextInfo = tagTextInfo;
    }

    /**
     * Integer.compare avoids the overflow a plain subtraction would hit with large weights of
     * opposite sign. Weights 3 and 7 give a negative result, so 3 sorts first.
     */
    @Override
    public int compareTo(Object o) {
        // Orders tags by ascending weight. A non-SmartTag argument throws
        // ClassCastException.
        return Integer.compare(TagWeight, ((SmartTag)o).getTagWeight());
    }

}
