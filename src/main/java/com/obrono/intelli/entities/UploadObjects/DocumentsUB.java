/*
 * Upload entry for the Documents type, giving its count as a plain number and its byte size in
 * formatted form.
 */
package com.obrono.intelli.entities.UploadObjects;

import com.obrono.intelli.enumerations.Enumeration;

import java.io.Serializable;

public class DocumentsUB extends G9UploadObject implements Serializable {

	/**
	 * Not exported, so progress is bytes sent over total bytes, and the uploading status adds the
	 * uploaded and total counts.
	 */
	public DocumentsUB() {
		super(Enumeration.FileType.Documents);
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
