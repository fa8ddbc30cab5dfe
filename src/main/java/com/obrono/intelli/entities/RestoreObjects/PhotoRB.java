/*
 * Restore entry created with the photos file type, needing only the base class's storage
 * permission.
 */
package com.obrono.intelli.entities.RestoreObjects;

import com.obrono.intelli.enumerations.Enumeration;

import java.io.Serializable;

public class PhotoRB extends G9RestoreObject implements Serializable {

    public PhotoRB() {
        super(Enumeration.FileType.Photos);

    }


    @Override
    public String getStringObjectSize() {
        return super.getFormatedObjectSize();
    }


}
