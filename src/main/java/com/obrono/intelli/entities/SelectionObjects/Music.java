/*
 * Selection category for music. It uses FileType.Music and needs only the base storage permission.
 * The count renders with a trailing space.
 */
package com.obrono.intelli.entities.SelectionObjects;

import com.obrono.intelli.enumerations.Enumeration;

import java.io.Serializable;

public class Music extends G9SelectionObject implements Serializable {


    public Music(){
        super(Enumeration.FileType.Music);
    }

    @Override
    public String getStringObjectCount() {
        return getObjectCount()+" ";
    }

    @Override
    public String getStringObjectSize() {
        return getFormatedObjectSize();
    }

}
