/*
 * Restore entry created with the folder file type; its permissions start with only the storage
 * entry from the base class.
 */
package com.obrono.intelli.entities.RestoreObjects;

import com.obrono.intelli.enumerations.Enumeration;

import java.io.Serializable;

public class FolderRB extends G9RestoreObject implements Serializable {

    public FolderRB() {
        super(Enumeration.FileType.FOLDER);
    }

    @Override
    public String getStringObjectSize() {
        return super.getFormatedObjectSize();
    }
}
