/*
 * Upload entry for the Contacts type, giving its count as a plain number and its byte size in
 * formatted form.
 */
package com.obrono.intelli.entities.UploadObjects;

import com.obrono.intelli.enumerations.Enumeration;

import java.io.Serializable;

public class ContactsUB extends G9UploadObject implements Serializable {

	public ContactsUB() {
		super(Enumeration.FileType.Contacts);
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
