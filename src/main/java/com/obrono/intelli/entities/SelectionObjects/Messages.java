/*
 * Selection category for SMS messages, typed FileType.Messages. After the storage permission the
 * base adds, it also requires the SMS permission. It shows the count with a trailing space and the
 * formatted size.
 */
package com.obrono.intelli.entities.SelectionObjects;

import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.PermissionUtil;

import java.io.Serializable;

public class Messages extends G9SelectionObject implements Serializable {


    public Messages(){
        super(Enumeration.FileType.Messages);
        objectPermissions.add(PermissionUtil.GPermissions.SMS_PERMISSION);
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
