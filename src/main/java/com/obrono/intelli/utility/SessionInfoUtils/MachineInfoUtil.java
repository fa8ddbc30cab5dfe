/*
 * Persists the details of one machine record: identifiers, names, hot and cold capacity and used
 * space, status, type, subtype, flags, build number, dates and a database path. Each value sits
 * under its own string key, accessed through the MySharedPreferences object obtained in the
 * constructor. Getters and setters map one-to-one onto preference reads and writes, with no
 * clamping or validation. Enum values are stored as ints: status and subtype as ordinals, and type
 * as the code from MachineType.getMachineType().
 */
package com.obrono.intelli.utility.SessionInfoUtils;

import android.content.Context;

import com.obrono.intelli.enumerations.Enumeration;
import com.myapp.base.utils.MySharedPreferences;

public class MachineInfoUtil {

    /**
     * Key names. The GUID is stored under "mschGUID", not under its field name, so that exact
     * string must be kept for previously written values to be read back.
     */
    String mchID = "mchID";
    String mchGUID = "mschGUID";
    String mchSystemAccount = "mchSystemAccount";
    String mchComputerName = "mchComputerName";
    String mchNickName = "mchNickName";
    String mchCapacity = "mchCapacity";
    String mchColdCapacity = "mchColdCapacity";
    String mchUsedSpace = "mchUsedSpace";
    String mchColdUsedSpace = "mchColdUsedSpace";
    String mchStatus = "mchStatus";
    String mchType = "mchType";
    String mchSubType = "mchSubType";
    String mchEncryptionPass = "mchEncryptionPass";
    String mchFlags = "mchFlags";
    String mchBuildNo = "mchBuildNo";
    String mchComputerType = "mchComputerType";
    String mchLastActivityDate = "mchLastActivityDate";
    String mchCreateDate = "mchCreateDate";
    String mchMachineIdentifier = "mchMachineIdentifier";
    String mchMachineDBPath = "mchMachineDBPath";

    private MySharedPreferences mySharedPreferences;

    public MachineInfoUtil(Context context) {
        mySharedPreferences = MySharedPreferences.getInstance(context);
    }

    public String getMchID() {
        return mySharedPreferences.GetStringPreferences(mchID, "");
    }

    public void setMchID(String machId) {
        mySharedPreferences.SetStringPreferences(mchID, machId);
    }

    public String getMchGUID() {
        return mySharedPreferences.GetStringPreferences(mchGUID, "");
    }

    public void setMchGUID(String guid) {
        mySharedPreferences.SetStringPreferences(mchGUID, guid);
    }

    public String getMchSystemAccount() {
        return mySharedPreferences.GetStringPreferences(mchSystemAccount, "");
    }

    /**
     * The parameter is named flags, but its value is written to the system-account key.
     */
    public void setMchSystemAccount(String flags){
        mySharedPreferences.SetStringPreferences(mchSystemAccount, flags);
    }

    public String getMchComputerName() {
        return mySharedPreferences.GetStringPreferences(mchComputerName, "");
    }

    public void setMchComputerName(String name){
        mySharedPreferences.SetStringPreferences(mchComputerName, name);
    }

    public String getMchNickName(){
        return mySharedPreferences.GetStringPreferences(mchNickName, "");
    }

    public void setMchNickName(String nicname){
        mySharedPreferences.SetStringPreferences(mchNickName, nicname);
    }

    public long getMchCapacity(){
        return mySharedPreferences.GetLongPreferences(mchCapacity, 0);
    }

    /**
     * The capacity and used-space setters store negative values as given, unlike the clamping
     * setters in AccountInfoUtil.
     */
    public void setMchCapacity(long capacity){
        mySharedPreferences.SetLongPreferences(mchCapacity, capacity);
    }

    public long getMchColdCapacity() {
        return mySharedPreferences.GetLongPreferences(mchColdCapacity, 0);
    }

    public void setMchColdCapacity(long value) {
        mySharedPreferences.SetLongPreferences(mchColdCapacity, value);
    }

    public long getMchUsedSpace() {
        return mySharedPreferences.GetLongPreferences(mchUsedSpace, 0);
    }

    public void setMchUsedSpace(long usedSpace){
        mySharedPreferences.SetLongPreferences(mchUsedSpace, usedSpace);
    }

    public long getMchColdUsedSpace() {
        return mySharedPreferences.GetLongPreferences(mchColdUsedSpace, 0);
    }

    public void setMchColdUsedSpace(long value) {
        mySharedPreferences.SetLongPreferences(mchColdUsedSpace, value);
    }

    public Enumeration.MachineStatus getMchStatus(){
        // Ordinal lookup with default 0, the first MachineStatus constant. A stored int out of
        // range throws ArrayIndexOutOfBoundsException, and reordering the enum changes the meaning
        // of stored values.
        return Enumeration.MachineStatus.values()[mySharedPreferences.GetIntPreferences(mchStatus, 0)];
    }

    public void setMchStatus(Enumeration.MachineStatus status){
        mySharedPreferences.SetIntPreferences(mchStatus, status.ordinal());
    }

    public Enumeration.MachineType getMchType(){
        // Converts the stored int back through MachineType.getMachineType(int), the counterpart of
        // the code the setter writes; the default passed is Mobile's ordinal.
        return Enumeration.MachineType.getMachineType(mySharedPreferences.GetIntPreferences(mchType, Enumeration.MachineType.Mobile.ordinal()));
    }

    public void setMchType(Enumeration.MachineType machineType){
        // Writes machineType.getMachineType(), not ordinal(), so this setter and getMchType must
        // keep using the same numbering.
        mySharedPreferences.SetIntPreferences(mchType, machineType.getMachineType());
    }

    public Enumeration.MachineSubType getMchSubType(){
        // Ordinal lookup defaulting to Android's ordinal, so the stored value depends on
        // MachineSubType's declaration order.
        return Enumeration.MachineSubType.values()[mySharedPreferences.GetIntPreferences(mchSubType, Enumeration.MachineSubType.Android.ordinal())];
    }

    public void setMchSubType(Enumeration.MachineSubType machineSubType){
        mySharedPreferences.SetIntPreferences(mchSubType, machineSubType.ordinal());
    }

    /**
     * Read and written as a plain string preference like the other string fields, with "" as the
     * default.
     */
    public String getMchEncryptionPass(){
       return mySharedPreferences.GetStringPreferences(mchEncryptionPass, "");
    }

    public void setMchEncryptionPass(String encPass){
        mySharedPreferences.SetStringPreferences(mchEncryptionPass, encPass);
    }

    public int getMchFlags(){
        return mySharedPreferences.GetIntPreferences(mchFlags, 0);
    }

    public void setMchFlags(int flags){
        mySharedPreferences.SetIntPreferences(mchFlags, flags);
    }

    public String getMchBuildNo(){
        return mySharedPreferences.GetStringPreferences(mchBuildNo, "");
    }

    public void setMchBuildNo(String buildNo){
        mySharedPreferences.SetStringPreferences(mchBuildNo, buildNo);
    }

    public int getMchComputerType() {
        return mySharedPreferences.GetIntPreferences(mchComputerType, 0);
    }

    public void setMchComputerType(int computerType){
        mySharedPreferences.SetIntPreferences(mchComputerType, computerType);
    }

    /**
     * The last-activity date is kept as a String, while the create date below is a long, so the
     * two use different preference types.
     */
    public String getMchLastActivityDate(){
        return mySharedPreferences.GetStringPreferences(mchLastActivityDate, "");
    }

    public void setMchLastActivityDate(String actDate){
        mySharedPreferences.SetStringPreferences(mchLastActivityDate, actDate);
    }

    public long getMchCreateDate(){
        return mySharedPreferences.GetLongPreferences(mchCreateDate, 0);
    }

    public void setMchCreateDate( long crDate){
        mySharedPreferences.SetLongPreferences(mchCreateDate, crDate);
    }

    /**
     * Database path stored under "mchMachineDBPath"; the getter passes "" as its default.
     */
    public void setDBFilePath(String path) {
        mySharedPreferences.SetStringPreferences(this.mchMachineDBPath, path);
    }
    public String getDBFilePath() {
        return mySharedPreferences.GetStringPreferences(this.mchMachineDBPath, "");
    }
}
