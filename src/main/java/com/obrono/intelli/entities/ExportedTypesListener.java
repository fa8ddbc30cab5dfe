/*
 * Callbacks for exporting one file type: started, progress as current of total, and finished with
 * a timestamp.
 */
package com.obrono.intelli.entities;

import com.obrono.intelli.enumerations.Enumeration;

public interface ExportedTypesListener {

    public abstract void onExportStarted(Enumeration.FileType type);

    public abstract void onExportProgress(Enumeration.FileType type, int current, int total);

    public abstract void onExportFinished(Enumeration.FileType type, long timeStamp);

}
