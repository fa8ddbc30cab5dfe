/*
 * Holds one message or call-log entry as plain strings, set and read through accessor pairs.
 * getHeader maps the sync header names to eight of those fields. The class implements
 * Serializable, and because every field is a String, the whole record serializes with it.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import java.io.Serializable;

public class UserMessage implements Serializable {
    private String sID;
    private String sPERSON; // contact ID
    private String sADDRESS; // phone number, e-mail address, etc.
    private String sBODY;
    private String sTYPE;
    private String sDATE;
    private String sTHREAD_ID;
    private String sREAD; // has been read ?
    private String sSTATUS;
    private String sSERVICE_CENTER;
    private String sPROTOCOL = null;
    private String sDURATION; // call log duration
    private String sDISPLAYNAME; // call log item contact name

    /**
     * Every field ends up null. The first nine setters receive null directly. The last four
     * receive field values that are still null at this point: sSERVICE_CENTER and sDISPLAYNAME
     * hold their defaults, and sPROTOCOL starts null.
     */
    public UserMessage() {
        setID(null);
        setPERSON(null);
        setADDRESS(null);
        setBODY(null);
        setTYPE(null);
        setDATE(null);
        setTHREADID(null);
        setREAD(null);
        setSTATUS(null);
        setSERVICE_CENTER(sSERVICE_CENTER);
        setPROTOCOL(sPROTOCOL);
        setDURATION(sPROTOCOL);
        setDISPLAYNAME(sDISPLAYNAME);
    }

    /**
     * Compares by calling equals on each literal, so matching is exact and case-sensitive. A null
     * header raises no error and, like any unknown name, returns "" rather than null. ID, person,
     * body, thread ID and display name have no header name here.
     */
    public String getHeader(String header) {
        if ("X-smssync-type".equals(header)) {
            return getTYPE();
        } else if ("X-smssync-address".equals(header)) {
            return getADDRESS();
        } else if ("X-smssync-protocol".equals(header)) {
            return getPROTOCOL();
        } else if ("X-smssync-service_center".equals(header)) {
            return getSERVICECENTER();
        } else if ("X-smssync-date".equals(header)) {
            return getDATE();
        } else if ("X-smssync-status".equals(header)) {
            return getSTATUS();
        } else if ("X-smssync-read".equals(header)) {
            return getREAD();
        } else if ("X-smssync-duration".equals(header)) {
            return getDURATION();
        }

        // A known name can still yield null when its field was never set, for example straight
        // after the constructor.
        return "";
    }

    public void setID(String sVal) {
        sID = sVal;
    }

    public String getID() {
        return sID;
    }

    public void setPERSON(String sVal) {
        sPERSON = sVal;
    }

    public String getPERSON() {
        return sPERSON;
    }

    public void setADDRESS(String sVal) {
        sADDRESS = sVal;
    }

    public String getADDRESS() {
        return sADDRESS;
    }

    public void setBODY(String sVal) {
        sBODY = sVal;
    }

    public String getBODY() {
        return sBODY;
    }

    public void setTYPE(String sVal) {
        sTYPE = sVal;
    }

    public String getTYPE() {
        return sTYPE;
    }

    public void setDATE(String sVal) {
        sDATE = sVal;
    }

    public String getDATE() {
        return sDATE;
    }

    public void setTHREADID(String sVal) {
        sTHREAD_ID = sVal;
    }

    public String getTHREADID() {
        return sTHREAD_ID;
    }

    public void setREAD(String sVal) {
        sREAD = sVal;
    }

    public String getREAD() {
        return sREAD;
    }

    public void setSTATUS(String sVal) {
        sSTATUS = sVal;
    }

    public String getSTATUS() {
        return sSTATUS;
    }

    public void setSERVICE_CENTER(String sVal) {
        sSERVICE_CENTER = sVal;
    }

    public String getSERVICECENTER() {
        return sSERVICE_CENTER;
    }

    public void setPROTOCOL(String sVal) {
        sPROTOCOL = sVal;
    }

    public String getPROTOCOL() {
        return sPROTOCOL;
    }

    public void setDURATION(String sVal) {
        sDURATION = sVal;
    }

    public String getDURATION() {
        return sDURATION;
    }

    public void setDISPLAYNAME(String sVal) {
        sDISPLAYNAME = sVal;
    }

    public String getDISPLAYNAME() {
        return sDISPLAYNAME;
    }
}
