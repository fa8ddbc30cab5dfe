/*
 * Selection category for calendar data. It uses FileType.Calendars and needs only the storage
 * permission the base adds. The count renders with a trailing space.
 */
package com.obrono.intelli.entities.SelectionObjects;

import com.obrono.intelli.enumerations.Enumeration;

import java.io.Serializable;

public class Calendars extends G9SelectionObject implements Serializable {


    public Calendars()
    {
        super(Enumeration.FileType.Calendars);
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
