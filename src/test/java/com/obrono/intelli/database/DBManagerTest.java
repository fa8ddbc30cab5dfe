/*
 * Exercises the local database layer through DataStorage and DBManager under Robolectric. One test
 * records an upload as pending, saves its chunk offset, and closes the connection between the
 * write and the reads, so the reads must come from the database file. It then moves the row to the
 * uploaded table and checks the lookup, count and last-backup queries. The other test stores a
 * download job's restore objects under a returned job id and removes them by server path.
 */
package com.obrono.intelli.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obrono.intelli.entities.FileInfo;
import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.entities.RestoreObjects.PhotoRB;
import com.obrono.intelli.enumerations.Enumeration.FileType;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.SharedPrefUtil;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    /**
     * The DBManager instance outlives a test, and with it the database file of the previous
     * test's application; closing it makes the next getInstance open this test's file.
     */
    @Before
    public void openThisTestsDatabase() {
        DataStorage.closeDBConnection(RuntimeEnvironment.getApplication());
    }

    /**
     * Each call builds a fresh FileInfo with the same fields (10 * 1024 * 1024 = 10485760 bytes,
     * modified at 1000, type Photos). The later checks can therefore compare a new copy against
     * the stored row.
     */
    private static FileInfo photo(String path) {
        return new FileInfo().setFilePath(path).setFileName("a.jpg").setServerPath("1/50/DCIM/a.jpg")
                .setServerPathBase64("MS81MC9EQ0lNL2EuanBn").setFileType(FileType.Photos)
                .setFileSize(10 * 1024 * 1024L).setLastDateModified(1000L).setFileAndroidFlags(1L);
    }

    @Test
    public void pendingUploadResumesThenMovesToUploaded() {
        Context context = RuntimeEnvironment.getApplication();
        DataStorage storage = new DataStorage(context);
        // The run timestamp read back here is the filter passed to the uploaded-files count and
        // list at the end, so the file added below counts as part of this run.
        SharedPrefUtil.setBackupTimestampNOW(context);
        long run = SharedPrefUtil.getBackupRunTimestamp(context);

        FileInfo file = photo("/storage/emulated/0/DCIM/a.jpg");
        storage.addUploadPendingFilesToDB(new ArrayList<>(Collections.singletonList(file)));
        // A nonzero offset lets the reload prove the pending row was updated in place and not only
        // inserted with its defaults.
        file.setCurrentChunkOffset(1);
        storage.updatePendingFileStatus(file);
        // the database file alone carries the state over a closed connection
        DataStorage.closeDBConnection(context);

        // The read runs after closeDBConnection, so the offset and GUID asserted next can only
        // have come from the file on disk.
        FileInfo pending = storage.getUploadPendingFiles().get(0);
        assertEquals(1, pending.getCurrentChunkOffset());
        assertEquals(file.getFileGUID(), pending.getFileGUID());
        assertFalse(storage.fileExistsInUploadedFilesTable(pending));

        // The row is removed from the pending table by its base64 server path before it is added
        // to the uploaded table, which is why the pending count below is 0.
        storage.deleteFileFromPendingTable(pending.getServerPathBase64());
        storage.addFileToUploadedTable(pending);

        assertEquals(0, storage.getUploadPendingFilesCount());
        assertTrue(storage.fileExistsInUploadedFilesTable(file));
        // An identical copy of the uploaded file yields null. The same file with its size changed
        // to 5 bytes yields a non-null result.
        assertNull(storage.checkFileInfoAndModifyIfRequired(photo(file.getFilePath())));
        assertNotNull(storage.checkFileInfoAndModifyIfRequired(photo(file.getFilePath()).setFileSize(5L)));
        assertEquals(1, DataStorage.getUploadedFilesCount(context, run));
        assertEquals(1, DataStorage.getUploadedFiles(context, FileType.Photos, true, 5, true, run).size());
        assertTrue(DBManager.getInstance(context).getLastBackupDate() > 0);
    }

    @Test
    public void downloadJobGivesBackItsObjectsUntilDone() {
        Context context = RuntimeEnvironment.getApplication();
        DBManager db = DBManager.getInstance(context);
        G9RestoreObject object = new PhotoRB();
        object.setServerPath("1/50/DCIM/b.jpg");

        // The returned job id keys the stored objects: job + 1 finds nothing, and deleting by
        // server path empties the job.
        long job = db.insertPendingDownloadeFiles(new ArrayList<>(Collections.singletonList(object)), false);
        assertEquals("1/50/DCIM/b.jpg", DataStorage.getDownloadPendingFiles(context, job).get(0).getServerPath());
        assertTrue(DataStorage.getDownloadPendingFiles(context, job + 1).isEmpty());

        db.deleteDownloadPendingItem("1/50/DCIM/b.jpg");
        assertTrue(DataStorage.getDownloadPendingFiles(context, job).isEmpty());
    }
}
