/*
 * Gson-mapped pair of a count and an index string, which can also build an org.json object with
 * the same two keys.
 */
package com.obrono.intelli.entities.ai;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class FaceEntitiy {
    @Expose
    @SerializedName("Count")
    private long Count;
    @Expose
    @SerializedName("DBIndices")
    private String DBIndices;

    public long getCount() {
        return Count;
    }

    public void setCount(long count) {
        Count = count;
    }

    public String getDBIndices() {
        return DBIndices;
    }

    public void setDBIndices(String DBIndices) {
        this.DBIndices = DBIndices;
    }

    /**
     * Mirrors the SerializedName keys by hand. A null DBIndices makes put drop that key, and any
     * exception is printed while the partly built object is still returned.
     */
    public JSONObject toJson(){
        JSONObject j = new JSONObject();

        try {
            j.put("Count",this.getCount());
            j.put("DBIndices",this.getDBIndices());
        } catch (Exception ex){
            ex.printStackTrace();
        }

        return j;
    }
}
