/*
 * Restore entry for contacts, reporting its size through the base class's byte-size formatter.
 */
package com.obrono.intelli.entities.RestoreObjects;

import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.PermissionUtil;

import java.io.Serializable;

public class ContactsRB extends G9RestoreObject implements Serializable {

    public ContactsRB() {
        super(Enumeration.FileType.Contacts);
        // Added after the base constructor's storage permission, so the list reads storage first,
        // then contacts.
        objectPermissions.add(PermissionUtil.GPermissions.CONTACTS_PERMISSION);

    }

    @Override
    public String getStringObjectSize() {
        return super.getFormatedObjectSize();
    }

}
