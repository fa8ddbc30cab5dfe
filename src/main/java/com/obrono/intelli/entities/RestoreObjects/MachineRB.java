/*
 * Restore entry for one machine, created with the machine file type. It carries identifiers,
 * names, capacity and used-space figures, status, type and subtype, flags, an encryption string
 * and a database file path. Its setters return MachineRB rather than the base type, so a chain of
 * machine setters keeps its type. The only derived value is isService, which compares the stored
 * type with Services.
 */
package com.obrono.intelli.entities.RestoreObjects;

import com.obrono.intelli.enumerations.Enumeration;

import java.io.Serializable;

public class MachineRB extends G9RestoreObject implements Serializable {

    /**
     * The fields are package-private, so code in this package can assign them without going
     * through the setters.
     */
    String machineGUID = "";
    String machineNickName = "";
    /**
     * Kept as a string, unlike CreateDate, which is a long.
     */
    String lastActivityDate = "";
    long mMachineID = 0L;
    String mSystemAccount = "";
    String mComputerName = "";
    /**
     * The capacity and used-space values, both plain and cold, are stored as given; nothing here
     * computes free space from them.
     */
    long Capacity = 0L;
    long ColdCapacity = 0L;
    long UsedSpace = 0L;
    long ColdUsedSpace = 0L;
    /**
     * The defaults are Active status, PC type and Desktop subtype until the setters change them.
     */
    Enumeration.MachineStatus Status = Enumeration.MachineStatus.Active;
    Enumeration.MachineType Type = Enumeration.MachineType.PC;
    Enumeration.MachineSubType subType = Enumeration.MachineSubType.Desktop;
    String EncryptionPass = "";
    /**
     * This int is separate from the base class's long fileFlags; isCompressed, isTranscoded and
     * isColdStorage read fileFlags, not this field.
     */
    int Flags = 0;
    int ComputerType = 0;
    long CreateDate = 0L;
    String machineDBFilePath = "";
    /**
     * Changed only through setIOSDevice or a direct write in this package; nothing here derives it
     * from Type or subType.
     */
    boolean isIOSDevice = false;
    /**
     * machineGUID, mMachineID and machineIdentifier are each stored independently; none is derived
     * from another.
     */
    String machineIdentifier = "";

    /**
     * Adds no permission, so the list starts with only the base class's storage permission.
     */
    public MachineRB() {
        super(Enumeration.FileType.MACHINE);
    }

    public boolean isIOSDevice() {
        return isIOSDevice;
    }

    public MachineRB setIOSDevice(boolean iOSDevice) {
        isIOSDevice = iOSDevice;
        return this;
    }

    public String getMachineDBFilePath() {
        return machineDBFilePath;
    }

    public MachineRB setMachineDBFilePath(String machineDBFilePath) {
        this.machineDBFilePath = machineDBFilePath;
        return this;
    }

    public String getmSystemAccount() {
        return mSystemAccount;
    }

    public MachineRB setmSystemAccount(String mSystemAccount) {
        this.mSystemAccount = mSystemAccount;
        return this;
    }

    public String getmComputerName() {
        return mComputerName;
    }

    public MachineRB setmComputerName(String mComputerName) {
        this.mComputerName = mComputerName;
        return this;
    }

    public long getCapacity() {
        return Capacity;
    }

    public MachineRB setCapacity(long capacity) {
        Capacity = capacity;
        return this;
    }

    public long getColdCapacity() {
        return ColdCapacity;
    }

    public MachineRB setColdCapacity(long coldCapacity) {
        ColdCapacity = coldCapacity;
        return this;
    }

    public long getUsedSpace() {
        return UsedSpace;
    }

    public MachineRB setUsedSpace(long usedSpace) {
        UsedSpace = usedSpace;
        return this;
    }

    public long getColdUsedSpace() {
        return ColdUsedSpace;
    }

    public MachineRB setColdUsedSpace(long coldUsedSpace) {
        ColdUsedSpace = coldUsedSpace;
        return this;
    }

    public Enumeration.MachineStatus getStatus() {
        return Status;
    }

    public MachineRB setStatus(Enumeration.MachineStatus status) {
        Status = status;
        return this;
    }

    public Enumeration.MachineType getType() {
        return Type;
    }

    public MachineRB setType(Enumeration.MachineType type) {
        Type = type;
        return this;
    }

    public Enumeration.MachineSubType getSubType() {
        return subType;
    }

    public MachineRB setSubType(Enumeration.MachineSubType subType) {
        this.subType = subType;
        return this;
    }

    public String getEncryptionPass() {
        return EncryptionPass;
    }

    public MachineRB setEncryptionPass(String encryptionPass) {
        EncryptionPass = encryptionPass;
        return this;
    }

    public int getFlags() {
        return Flags;
    }

    public MachineRB setFlags(int flags) {
        Flags = flags;
        return this;
    }

    public int getComputerType() {
        return ComputerType;
    }

    public MachineRB setComputerType(int computerType) {
        ComputerType = computerType;
        return this;
    }

    public long getCreateDate() {
        return CreateDate;
    }

    public MachineRB setCreateDate(long createDate) {
        CreateDate = createDate;
        return this;
    }

    public long getmMachineID() {
        return mMachineID;
    }

    public MachineRB setmMachineID(long mMachineID) {
        this.mMachineID = mMachineID;
        return this;
    }

    public String getMachineIdentifier() {
        return machineIdentifier;
    }

    public MachineRB setMachineIdentifier(String machineIdentifier) {
        this.machineIdentifier = machineIdentifier;
        return this;
    }

    public String getlastActivityDate() {
        return lastActivityDate;
    }

    public MachineRB setlastActivityDate(String lastActivityDate) {
        this.lastActivityDate = lastActivityDate;
        return this;
    }

    public String getMachineGUID() {
        return machineGUID;
    }

    public MachineRB setMachineGUID(String machineGUID) {
        this.machineGUID = machineGUID;
        return this;
    }

    public String getMachineNickName() {
        return machineNickName;
    }

    public MachineRB setMachineNickName(String machineNickName) {
        this.machineNickName = machineNickName;
        return this;
    }

    /**
     * Formats the base class's objectSize, not Capacity or UsedSpace.
     */
    @Override
    public String getStringObjectSize() {
        return super.getFormatedObjectSize();
    }

    /**
     * Comparing enum constants by reference is exact. With the default PC type, this stays false
     * until setType(Services) is called.
     */
    public boolean isService() {
        return getType() == Enumeration.MachineType.Services;
    }
}
