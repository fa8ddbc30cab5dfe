/*
 * Gson-mapped reply holding a list of faces, two lists of FaceEntitiy groups and an IsLast flag;
 * only the related list and the flag have setters.
 */
package com.obrono.intelli.entities.ai;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AiFacesReturnResult {
    /**
     * A list whose key is absent from the JSON stays null, so callers must check it before
     * iterating.
     */
    @Expose
    @SerializedName("AllowedFacesDBIDs")
    private List<FaceEntitiy> AllowedFacesDBIDs;
    @Expose
    @SerializedName("Faces")
    private List<AiFace> Faces;
    @Expose
    @SerializedName("RelatedFacesDBIDs")
    private List<FaceEntitiy> RelatedFacesDBIDs;
    /**
     * A missing key leaves this at false, since Gson keeps the primitive default.
     */
    @Expose
    @SerializedName("IsLast")
    private boolean IsLast;

    public List<FaceEntitiy> getAllowedFacesDBIDs() {
        return AllowedFacesDBIDs;
    }


    public List<AiFace> getFaces() {
        return Faces;
    }


    public List<FaceEntitiy> getRelatedFacesDBIDs() {
        return RelatedFacesDBIDs;
    }

    public void setRelatedFacesDBIDs(List<FaceEntitiy> relatedFacesDBIDs) {
        RelatedFacesDBIDs = relatedFacesDBIDs;
    }

    public boolean isLast() {
        return IsLast;
    }

    public void setLast(boolean last) {
        IsLast = last;
    }
}
