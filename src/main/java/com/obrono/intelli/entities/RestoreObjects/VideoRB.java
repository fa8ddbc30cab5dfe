/*
 * Restore entry created with the video file type, needing only the base class's storage
 * permission.
 */
package com.obrono.intelli.entities.RestoreObjects;

import com.obrono.intelli.enumerations.Enumeration;

import java.io.Serializable;

public class VideoRB extends G9RestoreObject implements Serializable {


    public VideoRB() {
        super(Enumeration.FileType.Video);
    }

    @Override
    public String getStringObjectSize() {
        return super.getFormatedObjectSize();
    }

}
