/*
 * Wraps an int bitmask of transcoded video variants; isSD and isHD each test their own VideoType
 * bit, so both, either or neither may be true.
 */
package com.obrono.intelli.entities.DiscoverObjects;

import com.obrono.intelli.enumerations.Enumeration;

public class TranscodedFlag {
    private int flags;

    public TranscodedFlag(int flags) {
        this.flags = flags;
    }

    public int getFlags() {
        return flags;
    }

    public boolean isSD() {
        return (flags & Enumeration.VideoType.SD.getValue()) != 0;
    }

    public boolean isHD() {
        return (flags & Enumeration.VideoType.HD.getValue()) != 0;
    }
}
