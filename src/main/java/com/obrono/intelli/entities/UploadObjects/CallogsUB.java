/*
 * Upload entry for the CallLog type, giving its count as a plain number and its byte size in
 * formatted form.
 */
package com.obrono.intelli.entities.UploadObjects;

import com.obrono.intelli.enumerations.Enumeration;

import java.io.Serializable;

public class CallogsUB  extends G9UploadObject implements Serializable {

	public CallogsUB() {
		super(Enumeration.FileType.CallLog);
        // Counts as exported, so progress blends export and upload and the uploading status shows
        // no file count.
        isExportedType = true;
	}
	
    @Override
    public String getStringObjectCount() {
        return String.valueOf(getObjectCount());
    }

    @Override
    public String getStringObjectSize() {
        return getFormatedObjectSize();
    }

}
