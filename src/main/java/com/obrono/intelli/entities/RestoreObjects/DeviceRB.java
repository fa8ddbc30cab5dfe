/*
 * Restore entry for a device, created with the documents file type, that also carries a device
 * GUID string which defaults to empty.
 */
package com.obrono.intelli.entities.RestoreObjects;

import com.obrono.intelli.enumerations.Enumeration;

import java.io.Serializable;

public class DeviceRB extends G9RestoreObject implements Serializable {

    /**
     * Public as well as reachable through setGUID and getGUID, so a direct assignment bypasses the
     * setter.
     */
    public String deviceGUID = "";

    public DeviceRB() {
        // Adds no permission, so the list starts with only the base class's storage permission.
        super(Enumeration.FileType.Documents);

    }

    @Override
    public String getStringObjectSize() {
        return super.getFormatedObjectSize();
    }

    public void setGUID(String deviceGUID) {
        this.deviceGUID = deviceGUID;
    }

    public String getGUID() {
        return deviceGUID;
    }
}
