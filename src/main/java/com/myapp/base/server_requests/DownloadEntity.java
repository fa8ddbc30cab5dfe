/*
 * Pairs a destination URL string with a local File; the setters return the same object, so calls
 * can be chained.
 */
package com.myapp.base.server_requests;

import java.io.File;

public class DownloadEntity {
    private String destinationURL = "";
    private File file;

    /**
     * Both fields go through the setters, so the empty-string default for destinationURL is always
     * replaced by the argument, even a null one.
     */
    public DownloadEntity(String destinationURL, File file) {
        setDestinationURL(destinationURL);
        setFile(file);
    }

    public String getDestinationURL() {
        return destinationURL;
    }
    /**
     * Stores the value with no check, so null or empty strings are kept as given.
     */
    public DownloadEntity setDestinationURL(String destinationURL) {
        this.destinationURL = destinationURL;
        return this;
    }

    public File getFile() {
        return file;
    }
    public DownloadEntity setFile(File file) {
        this.file = file;
        return this;
    }
}
