/*
 * Upload entry for the Photos type, not exported, that keeps its own DCIM-only flag.
 */
package com.obrono.intelli.entities.UploadObjects;

import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;

import java.io.Serializable;

public class PhotosUB extends G9UploadObject implements Serializable {

    /**
     * This field hides the inherited isDCIMOnly. The override below and getDCIMOnly use only this
     * one, so setDCIMOnly leaves the base class field untouched.
     */
    boolean isDCIMOnly = false;

    public PhotosUB() {
        super(Enumeration.FileType.Photos);
    }
    public boolean getDCIMOnly(){
        return isDCIMOnly;
    }

    @Override
    public PhotosUB setDCIMOnly(boolean isDCIMOnly) {
        this.isDCIMOnly = isDCIMOnly;

        return this;
    }

	
    @Override
    public String getStringObjectCount() {
        return String.valueOf(getObjectCount());
    }

    @Override
    public String getStringObjectSize() {
        return String.valueOf(AppUtil.formatSize(getObjectSize()));
    }

}
