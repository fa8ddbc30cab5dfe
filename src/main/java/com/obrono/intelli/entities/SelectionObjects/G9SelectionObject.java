/*
 * Abstract base for one selectable data category. It keeps the category's FileType, item count,
 * byte size, selection and expansion flags, and the permissions needed to use it. Subclasses pass
 * their FileType to the constructor, may append permissions, and decide how count and size render
 * as text. The name and icon resource ids are both read from the FileType, so changing the type
 * changes both.
 */
package com.obrono.intelli.entities.SelectionObjects;

import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.PermissionUtil;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class G9SelectionObject implements Serializable {

    private Enumeration.FileType folderType;
    private int objectCount = 0;
    private long objectSize = 0;
    private int drawableResId = 0;
    private boolean isSelected = false;
    protected boolean selectionAllowed = true;
    private boolean isExpanded = false;

    protected ArrayList<PermissionUtil.GPermissions> objectPermissions;


    public G9SelectionObject(Enumeration.FileType folderType)
    {
        // The list is created first so that the storage permission can be added here. Subclass
        // constructors append to it after super returns, so storage is always the first entry.
        objectPermissions = new ArrayList<>();
        setFolderType(folderType);
        objectPermissions.add(PermissionUtil.GPermissions.STORAGE_PERMISSION);
    }

    public ArrayList<PermissionUtil.GPermissions> getObjectPermissions()
    {
        return objectPermissions;
    }
    public Enumeration.FileType getFolderType() {
        return folderType;
    }
    public void setFolderType(Enumeration.FileType fileType) {
        this.folderType = fileType;
    }

    public int getNameResID() {
        return folderType.getResStringId();
    }

    public int getObjectCount() {
        return objectCount;
    }
    public void setObjectCount(int objectCount) {
        this.objectCount = objectCount;
    }

    public long getObjectSize() {
        return objectSize;
    }

    public void setObjectSize(long objectSize) {
        this.objectSize = objectSize;
    }

    /**
     * Formats objectSize exactly as stored, so it reflects 0 until setObjectSize is called.
     */
    public String getFormatedObjectSize()
    {
        return AppUtil.formatSize(objectSize);
    }

    public boolean getSelectionStatus() {
        return isSelected;
    }

    public void setSelectionStatus(boolean isSelected) {
        this.isSelected = isSelected;
    }


    /**
     * Re-reads the icon id from the current FileType on every call, so the field cannot fall
     * behind a later setFolderType.
     */
    public int getDrawableResID() {
        drawableResId =  getFolderType().getResImageId();
        return drawableResId;
    }

    public void setSelectionAllowed(boolean allowed)
    {
        selectionAllowed = allowed;
    }

    public boolean isSelectionAllowed() {
        return selectionAllowed;
    }

    public abstract String getStringObjectCount();
    public abstract String getStringObjectSize();

    public boolean isExpanded() {return isExpanded;}
    /**
     * Returns this so the call can be chained.
     */
    public G9SelectionObject setExpanded(boolean value) {
        isExpanded = value;
        return this;
    }


}
