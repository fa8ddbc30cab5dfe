/*
 * Selection category for contacts, typed FileType.Contacts. After the storage permission the base
 * adds, it also requires the contacts permission. It shows the count with a trailing space and the
 * formatted size.
 */
package com.obrono.intelli.entities.SelectionObjects;

import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.PermissionUtil;

import java.io.Serializable;

public class Contacts extends G9SelectionObject implements Serializable {


    public Contacts()
    {
        super(Enumeration.FileType.Contacts);
        objectPermissions.add(PermissionUtil.GPermissions.CONTACTS_PERMISSION);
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
