/*
 * Restore entry for calendar data whose size text comes from the base class's byte-size formatter.
 */
package com.obrono.intelli.entities.RestoreObjects;

import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.PermissionUtil;

import java.io.Serializable;

public class CalendarsRB extends G9RestoreObject implements Serializable {

    public CalendarsRB() {
        super(Enumeration.FileType.Calendars);
        // Appended after the storage permission that the base constructor adds, so this entry
        // needs both permissions.
        objectPermissions.add(PermissionUtil.GPermissions.ACCOUNT_PERMISSION);
    }

    @Override
    public String getStringObjectSize() {
        return super.getFormatedObjectSize();
    }
}
