/*
 * Plain data holder describing one file and the machine and user it belongs to: ids, GUID strings,
 * a flag word, a path, version and Mac markers, a cost, a type code and a frame count. Fields
 * start at Java defaults (0, false, null), and no method checks or converts a value.
 */
package com.obrono.intelli.entities.DiscoverObjects;

public class G9DeleteFileObject{

	/**
	 * Fields are package-private, so other classes in this package can read and write them without
	 * going through the accessors.
	 */
	long FileID;
	String MachineGUID;
	String FileGuid;
	long FileFlag;
	String FilePath;
	long UserID;
	boolean IsVersionFile;
	boolean IsMacMachine;
	long FileCost;
	String MachineID;
	int FileType;
	int FrameCount;

	public long getFileID() {		return FileID;	}

	public void setFileID(long fileID) {		FileID = fileID;	}

	public String getMachineGUID() {
		return MachineGUID;
	}

	public void setMachineGUID(String machineGUID) {
		MachineGUID = machineGUID;
	}

	public String getFileGuid() {
		return FileGuid;
	}

	public void setFileGuid(String fileGuid) {
		FileGuid = fileGuid;
	}

	public long getFileFlag() {		return FileFlag;	}

	public void setFileFlag(long fileFlag) {		FileFlag = fileFlag;	}

	public String getFilePath() {		return FilePath;	}

	public void setFilePath(String filePath) {		FilePath = filePath;	}

	public long getUserID() {		return UserID;	}

	public void setUserID(long userID) {		UserID = userID;	}

	public boolean getIsVersionFile() {		return IsVersionFile;	}

	public void setIsVersionFile(boolean isVersionFile) {		IsVersionFile = isVersionFile;	}

	public boolean getIsMacMachine() {		return IsMacMachine;	}

	public void setIsMacMachine(boolean isMacMachine) {		IsMacMachine = isMacMachine;	}

	public long getFileCost() {		return FileCost;	}

	public void setFileCost(long fileCost) {		FileCost = fileCost;	}

	public String getMachineID() {		return MachineID;	}

	public void setMachineID(String machineID) {		MachineID = machineID;	}

	public int getFileType() {
		return FileType;
	}

	public void setFileType(int fileType) {
		FileType = fileType;
	}

    public int getFrameCount() {
        return FrameCount;
    }

    /**
     * Unlike the other setters this one returns this, so calls can be chained; for example
     * obj.setFrameCount(3).getFrameCount() yields 3.
     */
    public G9DeleteFileObject setFrameCount(int frameCount) {
        FrameCount = frameCount;
        return this;
    }
}
