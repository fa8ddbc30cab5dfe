/*
 * Holds the descriptive state of one machine on top of G9DiscoverObject: account, status, type and
 * subtype, activity date, nickname, regular and cold capacity and usage, size, flags, identifiers,
 * a database file path, creation time, display name and an iOS marker. Every string starts as an
 * empty string, every number as 0, and the enum fields as Active, PC and Desktop, so a fresh
 * object returns no null from its getters until a setter passes one. Accessors store and return
 * values as given with no checks, and only setType and setSubType return this for chaining.
 */
package com.obrono.intelli.entities.DiscoverObjects;

import com.obrono.intelli.enumerations.Enumeration;

public class G9DiscoverMachineObject extends G9DiscoverObject {

    private String mSystemAccount = "";
    private Enumeration.MachineStatus Status = Enumeration.MachineStatus.Active;
    /**
     * Type, subType and isIOSDevice have no private modifier, so classes in this package can
     * change them without using the setters.
     */
    Enumeration.MachineType Type = Enumeration.MachineType.PC;
    Enumeration.MachineSubType subType = Enumeration.MachineSubType.Desktop;
    private String lastActivityDate = "";
    private String machineNickName = "";
    /**
     * Cold and regular capacity and used space are kept as four separate counters; nothing here
     * keeps used space below capacity or relates one pair to the other.
     */
    private long ColdCapacity = 0;
    private long ColdUsedSpace = 0;
    private long Capacity = 0;
    private long UsedSpace = 0;
    private long objectSize = 0;
    private int Flags = 0;
    private String EncryptionPass = "";
    private String machineIdentifier = "";
    private String machineDBFilePath = "";
    private long CreateDate = 0;
    private String displayName = "";
    boolean isIOSDevice = false;

    public boolean isIOSDevice() {
        return isIOSDevice;
    }

    public void setIOSDevice(boolean IOSDevice) {
        isIOSDevice = IOSDevice;
    }

    public String getEncryptionPass() {
        return EncryptionPass;
    }

    public void setEncryptionPass(String encryptionPass) {
        EncryptionPass = encryptionPass;
    }

    public String getMachineIdentifier() {
        return machineIdentifier;
    }

    public void setMachineIdentifier(String machineIdentifier) {
        this.machineIdentifier = machineIdentifier;
    }

    public String getMachineDBFilePath() {
        return machineDBFilePath;
    }

    public void setMachineDBFilePath(String machineDBFilePath) {
        this.machineDBFilePath = machineDBFilePath;
    }

    /**
     * CreateDate is a long defaulting to 0, while lastActivityDate is held as a string; no
     * conversion between the two happens in this class.
     */
    public long getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(long createDate) {
        CreateDate = createDate;
    }

    /**
     * Overrides the base accessors so the display name is read from and written to this class's
     * own field, which starts as an empty string.
     */
    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getFlags() {
        return Flags;
    }

    public void setFlags(int flags) {
        Flags = flags;
    }

    public long getObjectSize() {
        return objectSize;
    }

    public void setObjectSize(long objectSize) {
        this.objectSize = objectSize;
    }

    public long getUsedSpace() {
        return UsedSpace;
    }

    public void setUsedSpace(long usedSpace) {
        UsedSpace = usedSpace;
    }

    public long getCapacity() {
        return Capacity;
    }

    public void setCapacity(long capacity) {
        Capacity = capacity;
    }

    public long getColdUsedSpace() {
        return ColdUsedSpace;
    }

    public void setColdUsedSpace(long coldUsedSpace) {
        ColdUsedSpace = coldUsedSpace;
    }

    public long getColdCapacity() {
        return ColdCapacity;
    }

    public void setColdCapacity(long coldCapacity) {
        ColdCapacity = coldCapacity;
    }

    public String getMachineNickName() {
        return machineNickName;
    }

    public void setMachineNickName(String machineNickName) {
        this.machineNickName = machineNickName;
    }

    public String getLastActivityDate() {
        return lastActivityDate;
    }

    public void setLastActivityDate(String lastActivityDate) {
        this.lastActivityDate = lastActivityDate;
    }

    public Enumeration.MachineStatus getStatus() {
        return Status;
    }

    public void setStatus(Enumeration.MachineStatus status) {
        Status = status;
    }

    public String getmSystemAccount() {
        return mSystemAccount;
    }

    public void setmSystemAccount(String mSystemAccount) {
        this.mSystemAccount = mSystemAccount;
    }

    public Enumeration.MachineType getType() {
        return Type;
    }

    /**
     * Returns this so type and subtype can be set in one chain, for example
     * m.setType(t).setSubType(s).
     */
    public G9DiscoverMachineObject setType(Enumeration.MachineType type) {
        Type = type;
        return this;
    }

    public Enumeration.MachineSubType getSubType() {
        return subType;
    }

    public G9DiscoverMachineObject setSubType(Enumeration.MachineSubType subType) {
        this.subType = subType;
        return this;
    }
}
