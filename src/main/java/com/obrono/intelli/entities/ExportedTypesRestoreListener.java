/*
 * Callbacks for importing one file type; DownloadJob implements them and acts only on progress.
 */
package com.obrono.intelli.entities;

import com.obrono.intelli.enumerations.Enumeration;

public interface ExportedTypesRestoreListener {

    public abstract void onImportStarted(Enumeration.FileType type);

    public abstract void onImportProgress(Enumeration.FileType type, int current, int total);

    public abstract void onImportFinished(Enumeration.FileType type);

}
