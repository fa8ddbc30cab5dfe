/*
 * Mutable holder for one file's download details: a hash path, a link, a GUID and a transcoding
 * flag. Every setter returns this, so calls can be chained.
 */
package com.obrono.intelli.entities.DiscoverObjects;

import com.obrono.intelli.enumerations.Enumeration;

public class G9DiscoverDownloadObject {
    String FileHashPath;
    /**
     * Starts as an empty string, and TranscodedFlag starts as Original, so a fresh object returns
     * no null from those two getters unless a setter passes one.
     */
    String DownloadLink = "";
    String GUID;
    Enumeration.TranscodedFlagsKeys TranscodedFlag = Enumeration.TranscodedFlagsKeys.Original;

    public String getDownloadLink() {
        return DownloadLink;
    }

    public G9DiscoverDownloadObject setDownloadLink(String downloadLink) {
        DownloadLink = downloadLink;
        return this;
    }

    public Enumeration.TranscodedFlagsKeys getTranscodedFlag() {
        return TranscodedFlag;
    }

    public G9DiscoverDownloadObject setTranscodedFlag(Enumeration.TranscodedFlagsKeys transcodedFlag) {
        TranscodedFlag = transcodedFlag;
        return this;
    }

    public String getFileGuid() {

        return this.GUID;
    }

    public G9DiscoverDownloadObject setFileGuid(String fileGuid) {
        this.GUID = fileGuid;
        return this;
    }

    public String getFileHashPath() {
        return FileHashPath;
    }

    public G9DiscoverDownloadObject setFileHashPath(String fileHashPath) {
        FileHashPath = fileHashPath;
        return this;
    }
}
