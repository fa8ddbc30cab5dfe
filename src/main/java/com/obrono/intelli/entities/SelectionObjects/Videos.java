/*
 * Video selection category that can report either its full totals or a separate DCIM-only subset.
 * The DCIM count and size are kept apart from the base totals and are set on their own. The
 * DCIMOnly flag chooses which pair the two display methods use.
 */
package com.obrono.intelli.entities.SelectionObjects;

import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;

import java.io.Serializable;

public class Videos extends G9SelectionObject implements Serializable {
    boolean isDCIMOnly = false;

    private int DCIMcount = 0;
    private long DCIMsize = 0;

    public Videos()
    {
        super(Enumeration.FileType.Video);
    }

    public boolean getDCIMOnly() {
        return isDCIMOnly;
    }

    /**
     * Returns this so it can be chained after construction.
     */
    public Videos setDCIMOnly(boolean DCIMOnly) {
        isDCIMOnly = DCIMOnly;
        return this;

    }

    /**
     * Example: with 30 videos in total, 12 of them in DCIM and the flag on, this returns "12 ";
     * otherwise it returns "30 ".
     */
    @Override
    public String getStringObjectCount() {
        String result = ""+String.valueOf(getObjectCount());

        if(isDCIMOnly)
            result = ""+String.valueOf(getDCIMCount());

        result += " ";
        return  result;

    }

    @Override
    public String getStringObjectSize() {
        String sizeString = String.valueOf(AppUtil.formatSize(getObjectSize()));

        // When the DCIM size was never set, DCIM-only mode formats 0.
        if(isDCIMOnly)
            sizeString = String.valueOf(AppUtil.formatSize(getDCIMsize()));

        return sizeString;
    }

    public void setDCIMCount(int DCIMcount) {
        this.DCIMcount = DCIMcount;
    }

    public int getDCIMCount() {
        return DCIMcount;
    }

    public void setDCIMsize(long DCIMsize) {
        this.DCIMsize = DCIMsize;
    }

    public long getDCIMsize() {
        return this.DCIMsize;
    }

}
