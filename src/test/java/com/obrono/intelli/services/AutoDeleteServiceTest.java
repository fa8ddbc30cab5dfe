/*
 * Checks that auto-delete removes only the photos and videos the upload records list, and only
 * after the user has switched it on. Each test starts from a fresh preference singleton and
 * database connection, writes real files under external storage, records some of them as uploaded
 * through DBManager, and then drives the start helper and the service. The service's start is
 * taken from the application's queue of started services and run by hand. The service deletes on
 * its own thread, so the test polls the database before it checks the files.
 */
package com.obrono.intelli.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.myapp.base.utils.MySharedPreferences;
import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.zoolz_inteli_apis.StubServerRule;
import com.obrono.intelli.entities.FileInfo;
import com.obrono.intelli.enumerations.Enumeration.FileType;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.SharedPrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/**
 * Auto-delete as the dashboard's switch starts it: the photos and videos that the backup recorded
 * as uploaded leave the phone; a photo not backed up yet and a backed-up document stay.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoDeleteServiceTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        Field instance = MySharedPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clears the static singleton so the next getInstance builds one for this test's
        // application instead of reusing one bound to an earlier test's application.
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // Closes any database connection DataStorage keeps, so the records written below are not
        // mixed with an earlier test's connection.
        DataStorage.closeDBConnection(app);
        StubServerRule.installedWithAllFilesAccess(app);
    }

    /**
     * Creates the file under the external storage root, making its folders first; mkdirs returning
     * false for an existing folder is harmless here.
     */
    private static File put(String folder, String name) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        // The stream is closed before the method returns, so file.length() and lastModified() read
        // by callers are final.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Non-empty text, so each file has a real size to record.
            out.write(("content of " + name).getBytes("UTF-8"));
        }
        return file;
    }

    /** The next start of AutoDeleteService (starts of other services, e.g. Play services', skipped). */
    private Intent nextAutoDeleteStart() {
        // Each call to getNextStartedService removes that start from the queue, so a later call
        // sees only starts made after this one.
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            // Intents without a component are skipped rather than dereferenced; the loop returns
            // null once the queue is empty.
            if (started.getComponent() != null && AutoDeleteService.class.getName().equals(started.getComponent().getClassName())) return started;
        }
        return null;
    }

    /** What the upload records for a file the server acknowledged. */
    private void uploaded(File file, FileType type) {
        // The recorded size and modified time come from the file on disk as it stands after put;
        // the setters chain on the same FileInfo.
        DBManager.getInstance(app).addUploadedFile(new FileInfo().setFilePath(file.getAbsolutePath())
                .setFileName(file.getName()).setServerPath("1/50/" + file.getName()).setServerPathBase64(file.getName())
                .setFileType(type).setFileSize(file.length()).setLastDateModified(file.lastModified()));
    }

    @Test
    public void removesOnlyBackedUpPhotosAndVideos() throws Exception {
        File photo = put(Environment.DIRECTORY_DCIM + "/Camera", "IMG_0001.jpg");
        File video = put(Environment.DIRECTORY_DCIM + "/Camera", "VID_0001.mp4");
        File document = put(Environment.DIRECTORY_DOCUMENTS, "notes.pdf");
        File notBackedUp = put(Environment.DIRECTORY_DCIM + "/Camera", "IMG_0002.jpg");
        uploaded(photo, FileType.Photos);
        uploaded(video, FileType.Video);
        uploaded(document, FileType.Documents);

        // Off: the switch's start does nothing.
        AutoDeleteService.startAutoDelete(app);
        // Auto-delete has not been enabled yet, so startAutoDelete must queue no start for the
        // service.
        assertNull("auto-delete started while switched off", nextAutoDeleteStart());

        // Confirmed in the dashboard's dialog.
        SharedPrefUtil.setAutoDeleteEnabled(app, true);
        AutoDeleteService.startAutoDelete(app);
        Intent started = nextAutoDeleteStart();
        assertNotNull("auto-delete was not started", started);
        // The service is built from the captured intent, so it sees exactly what startAutoDelete
        // asked for; startCommand passes flags 0 and start id 1.
        ServiceController<AutoDeleteService> service = Robolectric.buildService(AutoDeleteService.class, started).create();
        service.startCommand(0, 1);
        // The service works on its own thread.
        long end = System.currentTimeMillis() + 10_000;
        // Polls every 50 ms for at most 10 s until no uploaded media is listed as not yet deleted;
        // on timeout the loop just ends and the assertions below report what is left.
        while (System.currentTimeMillis() < end
                && !DBManager.getInstance(app).getUploadedMediaFilesNotDeleted().isEmpty()) Thread.sleep(50);

        assertFalse("the backed-up photo is still on the phone", photo.exists());
        assertFalse("the backed-up video is still on the phone", video.exists());
        // IMG_0002 has no upload record, so it must survive.
        assertTrue("a photo the server does not hold was deleted", notBackedUp.exists());
        // The document is recorded as uploaded, but as Documents, which auto-delete leaves alone.
        assertTrue("auto-delete removed a document", document.exists());
        assertTrue("the deleted photo is still listed for auto-delete",
                DBManager.getInstance(app).getUploadedMediaFilesNotDeleted().isEmpty());
    }
}
