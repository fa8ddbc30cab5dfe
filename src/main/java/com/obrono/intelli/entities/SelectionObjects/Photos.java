/*
 * Photo selection category that can report either its full totals or a separate DCIM-only subset.
 * The DCIM count and size live in their own fields and are set independently of the base totals.
 * The DCIMOnly flag picks which pair getStringObjectCount and getStringObjectSize show.
 */
package com.obrono.intelli.entities.SelectionObjects;

import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;

import java.io.Serializable;

public class Photos extends G9SelectionObject implements Serializable{

    boolean isDCIMOnly = false;

    private int DCIMcount = 0;
    private long DCIMsize = 0;

    public Photos()
    {
        super(Enumeration.FileType.Photos);
    }

    public boolean getDCIMOnly() {
        return isDCIMOnly;
    }

    /**
     * Returns this so it can be chained after construction.
     */
    public Photos setDCIMOnly(boolean DCIMOnly) {
        isDCIMOnly = DCIMOnly;
        return this;
    }

    /**
     * Example: with 120 photos in total, 40 of them in DCIM and the flag on, this returns "40 ";
     * with the flag off it returns "120 ".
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
