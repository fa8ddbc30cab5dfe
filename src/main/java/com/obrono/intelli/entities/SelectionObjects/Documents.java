/*
 * Selection category for documents. It uses FileType.Documents and needs only the base storage
 * permission. The count renders with a trailing space.
 */
package com.obrono.intelli.entities.SelectionObjects;

import com.obrono.intelli.enumerations.Enumeration;

import java.io.Serializable;

public class Documents extends G9SelectionObject implements Serializable {

    public Documents()
    {
        super(Enumeration.FileType.Documents);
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
