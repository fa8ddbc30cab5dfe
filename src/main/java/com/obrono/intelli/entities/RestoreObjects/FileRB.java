/*
 * Restore entry created with the documents file type, adding nothing beyond the base class except
 * the formatted size text.
 */
package com.obrono.intelli.entities.RestoreObjects;

import com.obrono.intelli.enumerations.Enumeration;

import java.io.Serializable;

public class FileRB extends G9RestoreObject implements Serializable {

    public FileRB() {
        super(Enumeration.FileType.Documents);
    }

    @Override
    public String getStringObjectSize() {
        return super.getFormatedObjectSize();
    }
}
