/*
 * Restore entry for call-log data, showing its size as the base class's formatted object size.
 */
package com.obrono.intelli.entities.RestoreObjects;

import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.PermissionUtil;

import java.io.Serializable;

public class CallLogsRB extends G9RestoreObject implements Serializable {

    public CallLogsRB() {
        super(Enumeration.FileType.CallLog);
        // Joins the storage permission that the base constructor already added, giving two
        // required permissions in that order.
        objectPermissions.add(PermissionUtil.GPermissions.CALL_LOG_PERMISSION);
    }


    @Override
    public String getStringObjectSize() {
        return super.getFormatedObjectSize();
    }


}
