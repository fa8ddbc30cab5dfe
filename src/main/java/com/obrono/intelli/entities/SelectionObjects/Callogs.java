/*
 * Selection category for call logs, typed FileType.CallLog. After the storage permission the base
 * adds, it also requires the call log permission. It shows the count with a trailing space and the
 * formatted size.
 */
package com.obrono.intelli.entities.SelectionObjects;

import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.PermissionUtil;

import java.io.Serializable;

public class Callogs extends G9SelectionObject implements Serializable {


    public Callogs()
    {
        super(Enumeration.FileType.CallLog);
        objectPermissions.add(PermissionUtil.GPermissions.CALL_LOG_PERMISSION);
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
