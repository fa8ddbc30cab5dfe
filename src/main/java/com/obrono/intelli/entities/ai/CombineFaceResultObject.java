/*
 * Result holder for combining faces: the combined index list, the dominant index and a success
 * flag, with plain getters and setters.
 */
package com.obrono.intelli.entities.ai;

import java.util.List;

public class  CombineFaceResultObject {
    List<String> CombinedFacesDBIndex;
    String DominantFaceDBIndex;
    /**
     * This is a boxed Boolean, so getSuccess can return null when it was never set, and unboxing
     * that null throws NullPointerException.
     */
    Boolean Success;

    public String getDominantFaceDBIndex() {
        return DominantFaceDBIndex;
    }

    public void setDominantFaceDBIndex(String dominantFaceDBIndex) {
        DominantFaceDBIndex = dominantFaceDBIndex;
    }

    public List<String> getCombinedFacesDBIndex() {
        return CombinedFacesDBIndex;
    }

    public void setCombinedFacesDBIndex(List<String> combinedFacesDBIndex) {
        CombinedFacesDBIndex = combinedFacesDBIndex;
    }

    public Boolean getSuccess() {
        return Success;
    }

    public void setSuccess(Boolean success) {
        Success = success;
    }
}
