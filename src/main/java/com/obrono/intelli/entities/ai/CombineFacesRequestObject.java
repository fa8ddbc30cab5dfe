/*
 * Request holder for combining faces: a unique index, a face id, a list of indices and a name,
 * with plain getters and setters and no Gson annotations.
 */
package com.obrono.intelli.entities.ai;

import java.util.List;

public class CombineFacesRequestObject {
    private String UniqueDBIndex;
    private String FaceID;
    /**
     * setDBIndices stores the caller's list itself, so later changes to that list show up here.
     */
    private List<String> DBIndices;
    private String Name;


    public String getUniqueDBIndex() {
        return UniqueDBIndex;
    }

    public void setUniqueDBIndex(String uniqueDBIndex) {
        UniqueDBIndex = uniqueDBIndex;
    }

    public String getFaceID() {
        return FaceID;
    }

    public void setFaceID(String faceID) {
        FaceID = faceID;
    }

    public List<String> getDBIndices() {
        return DBIndices;
    }

    public void setDBIndices(List<String> DBIndices) {
        this.DBIndices = DBIndices;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }
}
