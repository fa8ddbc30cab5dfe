/*
 * Holds one face record exchanged through Gson: each field is exposed under its capitalized JSON
 * key and has a getter and a setter. Identity rests on FaceID alone through equals and hashCode,
 * so lists and sets compare faces by that id whatever their other fields hold. isFaceCombined
 * works out a combined state from the size of the FaceDBIndex list rather than from the IsCombined
 * flag.
 */
package com.obrono.intelli.entities.ai;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AiFace implements Serializable {
    @Expose
    @SerializedName("Count")
    private long Count;
    @Expose
    @SerializedName("ID")
    private String ID;
    @Expose
    @SerializedName("AccountID")
    private String AccountID;
    @Expose
    @SerializedName("UserID")
    private int UserID;
    @Expose
    @SerializedName("Status")
    private int Status;
    @Expose
    @SerializedName("Type")
    private String Type;
    /**
     * DeleteDate, ModificationDate and InsertDate stay as raw strings; only CreateDate is held as
     * a number, and nothing in this class parses either form.
     */
    @Expose
    @SerializedName("DeleteDate")
    private String DeleteDate;
    @Expose
    @SerializedName("ModificationDate")
    private String ModificationDate;
    @Expose
    @SerializedName("InsertDate")
    private String InsertDate;
    @Expose
    @SerializedName("UniqueDBIndex")
    private String UniqueDBIndex;
    @Expose
    @SerializedName("FaceIndex")
    private String FaceIndex;
    @Expose
    @SerializedName("FaceID")
    private String FaceID;
    /**
     * IsCombined and CombinedFacesIDs are stored as received; neither equals nor isFaceCombined
     * reads them.
     */
    @Expose
    @SerializedName("IsCombined")
    private boolean IsCombined;
    @Expose
    @SerializedName("CombinedFacesIDs")
    private List<String> CombinedFacesIDs;
    @Expose
    @SerializedName("IsHidden")
    private boolean IsHidden;
    @Expose
    @SerializedName("FaceName")
    private String FaceName;
    /**
     * A list of index strings whose size drives isFaceCombined.
     */
    @Expose
    @SerializedName("FaceDBIndex")
    private List<String> FaceDBIndex;
    @Expose
    @SerializedName("FaceThumbPath")
    private String FaceThumbPath;
    @Expose
    @SerializedName("CreateDate")
    private long CreateDate;
    @Expose
    @SerializedName("FaceThumbVersion")
    private int FaceThumbVersion;

    public long getCount() {
        return Count;
    }

    public void setCount(long Count) {
        this.Count = Count;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getAccountID() {
        return AccountID;
    }

    public void setAccountID(String AccountID) {
        this.AccountID = AccountID;
    }

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int UserID) {
        this.UserID = UserID;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int Status) {
        this.Status = Status;
    }

    public String getType() {
        return Type;
    }

    public void setType(String Type) {
        this.Type = Type;
    }

    public String getDeleteDate() {
        return DeleteDate;
    }

    public void setDeleteDate(String DeleteDate) {
        this.DeleteDate = DeleteDate;
    }

    public String getModificationDate() {
        return ModificationDate;
    }

    public void setModificationDate(String ModificationDate) {
        this.ModificationDate = ModificationDate;
    }

    public String getInsertDate() {
        return InsertDate;
    }

    public void setInsertDate(String InsertDate) {
        this.InsertDate = InsertDate;
    }

    public String getUniqueDBIndex() {
        return UniqueDBIndex;
    }

    public void setUniqueDBIndex(String UniqueDBIndex) {
        this.UniqueDBIndex = UniqueDBIndex;
    }

    public String getFaceIndex() {
        return FaceIndex;
    }

    public void setFaceIndex(String FaceIndex) {
        this.FaceIndex = FaceIndex;
    }

    public String getFaceID() {
        return FaceID;
    }

    public void setFaceID(String FaceID) {
        this.FaceID = FaceID;
    }

    public boolean isCombined() {
        return IsCombined;
    }

    public void setCombined(boolean IsCombined) {
        this.IsCombined = IsCombined;
    }

    public boolean isHidden() {
        return IsHidden;
    }

    public void setHidden(boolean IsHidden) {
        this.IsHidden = IsHidden;
    }

    public List<String> getCombinedFacesIDs() {
        return CombinedFacesIDs;
    }

    public void setCombinedFacesIDs(List<String> CombinedFacesIDs) {
        this.CombinedFacesIDs = CombinedFacesIDs;
    }

    public String getFaceName() {
        return FaceName;
    }

    public void setFaceName(String FaceName) {
        this.FaceName = FaceName;
    }

    public List<String> getFaceDBIndex() {
        return FaceDBIndex;
    }

    public void setFaceDBIndex(List<String> FaceDBIndex) {
        this.FaceDBIndex = FaceDBIndex;
    }

    public String getFaceThumbPath() {
        return FaceThumbPath;
    }

    public void setFaceThumbPath(String FaceThumbPath) {
        this.FaceThumbPath = FaceThumbPath;
    }

    public long getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(long CreateDate) {
        this.CreateDate = CreateDate;
    }

    public int getFaceThumbVersion() {
        return FaceThumbVersion;
    }

    /**
     * Unlike the other setters this returns the face, so calls can be chained.
     */
    public AiFace setFaceThumbVersion(int faceThumbVersion) {
        FaceThumbVersion = faceThumbVersion;
        return this;
    }

    /**
     * Two faces are equal when their FaceID is the same. hashCode is also based on FaceID, so
     * hash-based collections treat equal faces as the same key.
     */
    @Override
    public boolean equals(Object obj) {
        // instanceof also rejects null, so equals(null) is false.
        if (!(obj instanceof AiFace)) return false;

        // Calls equals on the argument's FaceID, so the argument must carry a non-null FaceID;
        // when only this face's id is null the result is false.
        return (((AiFace) obj).getFaceID().equals(this.getFaceID()));
    }

    @Override
    public int hashCode() {
        // A null FaceID hashes to 0, which keeps hashCode usable for faces that have no id yet.
        return FaceID == null ? 0 : FaceID.hashCode();
    }

    public boolean isFaceCombined(){
        // A missing list counts as not combined.
        if(this.getFaceDBIndex() == null) return false;

        // For example, a list of one index gives false and a list of two gives true; an empty list
        // also gives false.
        return this.getFaceDBIndex().size() > 1;
    }
}
