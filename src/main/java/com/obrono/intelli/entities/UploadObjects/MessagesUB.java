/*
 * Upload entry for the Messages type, giving its count as a plain number and its byte size in
 * formatted form.
 */
package com.obrono.intelli.entities.UploadObjects;

import com.obrono.intelli.enumerations.Enumeration;

import java.io.Serializable;

public class MessagesUB  extends G9UploadObject implements Serializable {

	public MessagesUB() {
		super(Enumeration.FileType.Messages);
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
