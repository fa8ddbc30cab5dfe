/*
 * Upload entry for the Calendars type, giving its count as a plain number and its byte size in
 * formatted form.
 */
package com.obrono.intelli.entities.UploadObjects;

import com.obrono.intelli.enumerations.Enumeration;

import java.io.Serializable;

public class CalendarsUB extends G9UploadObject implements Serializable {

	public CalendarsUB() {
		super(Enumeration.FileType.Calendars);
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
