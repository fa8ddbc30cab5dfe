/*
 * Restore entry for messages, whose size text is the base class's formatted object size.
 */
package com.obrono.intelli.entities.RestoreObjects;

import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.PermissionUtil;

import java.io.Serializable;

public class MessagesRB extends G9RestoreObject implements Serializable {

    public MessagesRB() {
        super(Enumeration.FileType.Messages);
        // Follows the base constructor's storage permission, so restoring this entry requires both
        // permissions.
        objectPermissions.add(PermissionUtil.GPermissions.SMS_PERMISSION);
    }

    @Override
    public String getStringObjectSize() {
        return super.getFormatedObjectSize();
    }
}
