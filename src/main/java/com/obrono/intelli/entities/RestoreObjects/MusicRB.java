/*
 * Restore entry created with the music file type, needing only the base class's storage
 * permission.
 */
package com.obrono.intelli.entities.RestoreObjects;

import com.obrono.intelli.enumerations.Enumeration;

import java.io.Serializable;

public class MusicRB extends G9RestoreObject implements Serializable {



    public MusicRB() {
        super(Enumeration.FileType.Music);
    }



    @Override
    public String getStringObjectSize() {
        return super.getFormatedObjectSize();
    }


}
