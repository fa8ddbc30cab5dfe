/*
 * Callback used to request the given permissions before a file type can be selected for backup.
 */
package com.obrono.intelli.entities;

import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.PermissionUtil;

public interface DataSelectionsPermissionListener {
    public void onPermissionRequested(Enumeration.FileType fileType, PermissionUtil.GPermissions[] permissionsArray);
}
