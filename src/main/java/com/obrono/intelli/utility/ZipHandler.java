/*
 * Packs a file or directory tree into a zip archive and extracts zip archives into a directory,
 * reporting byte progress through ZipHandlerCallBack. Progress and size totals live in public
 * static fields, so every instance and the static helpers share them, and each operation resets
 * them when it starts. The instance unzip reads the archive twice: the first pass creates folders
 * and empty files and sums the uncompressed bytes, and the second writes the content. Both passes
 * reject entries whose path would resolve outside the target folder. unZip is a static single-pass
 * variant built on Apache Commons Compress.
 */
package com.obrono.intelli.utility;

import android.content.Context;

import com.obrono.intelli.entities.FileInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;

public class ZipHandler {

    /**
     * Total uncompressed bytes counted by the first pass of unzip.
     */
    public static long UncompressedFileSize;
    public static long ZipOriginalFolderSize;
    /**
     * Bytes written so far in the running pass; this is the value passed to onExtractionUpdate.
     */
    public static long updatedProgress;
    public static LinkedHashMap<String, FileInfo> listOFUncompressedFiles;
    G9Log mG9Log;

    public ZipHandler(Context mmContext){
        mG9Log = G9Log.getInstance(mmContext,this.getClass());
    }


    /**
     * Sums file lengths recursively. A missing path gives 0, and so does a plain file, because
     * listFiles returns null for it.
     */
    private static long calculateDirectorySize(String path) {
        long size = 0;
        File file = new File(path);
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files == null)
                return 0;
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    size += calculateDirectorySize(files[i].getPath());
                } else {
                    size += files[i].length();
                }
            }
        }
        return size;
    }

    public boolean zip(String moveSource, String moveDestination, ZipHandlerCallBack progressListener) {
        mG9Log.Log( "ZipHandler: Source Is: " +moveSource);
        mG9Log.Log( "ZipHandler: Destination Is: " + moveDestination);

        int BUFFER = 2048;


        updatedProgress = 0;
        ZipOriginalFolderSize= calculateDirectorySize(moveSource);
        File sourceFile = new File(moveSource);

        ZipOutputStream out = null;
        try {
            BufferedInputStream origin = null;
            FileOutputStream dest = new FileOutputStream(moveDestination);
            out = new ZipOutputStream(new BufferedOutputStream(
                    dest));
            if (sourceFile.isDirectory()) {
                // Entry names are file paths with the parent folder's path cut off, so they keep
                // the source folder name and a leading slash. Example: source "/sdcard/a" has
                // parent "/sdcard" of length 7, so "/sdcard/a/b.txt" becomes entry "/a/b.txt".
                zipSubFolder(out, sourceFile, sourceFile.getParent().length(),progressListener);
            } else {
                byte data[] = new byte[BUFFER];
                FileInputStream fi = new FileInputStream(moveSource);
                origin = new BufferedInputStream(fi, BUFFER);
                ZipEntry entry = new ZipEntry(getLastPathComponent(moveSource));
                out.putNextEntry(entry);
                int count;
                int percent = 0;
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                    updatedProgress += (long) count;
                    // The counter is checked before it is incremented, so the first update comes
                    // on the 51st read and each later one every 50 reads. With full 2048-byte
                    // reads, the first update comes after 104,448 bytes.
                    if(percent ==50)
                    {
                        percent =0;
                        progressListener.onExtractionUpdate(updatedProgress);
                    }
                    percent++;
                }
                origin.close();
            }
            // Closing the zip stream writes the archive's central directory and closes the file
            // stream beneath it.
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(out);
            return false;
        }
        return true;
    }

    /**
     * Recurses with the same basePathLength, so every entry name is relative to the top folder's
     * parent. The read counter restarts for each file, so a file shorter than 51 reads sends no
     * progress update.
     */
    private static void zipSubFolder(ZipOutputStream out, File folder,
                                     int basePathLength,  ZipHandlerCallBack progressListener) throws IOException {

        int BUFFER = 2048;

        File[] fileList = folder.listFiles();
        BufferedInputStream origin = null;
        if(fileList==null){
            return;
        }
        for (File file : fileList) {
            // Any path containing ".cache" is skipped, which drops such a folder with all of its
            // contents as well as files like "x.cache".
            if (!file.getPath().contains(".cache")) {

                if (file.isDirectory()) {
                    zipSubFolder(out, file, basePathLength,progressListener);
                }
                else
                {
                    byte data[] = new byte[BUFFER];
                    String unmodifiedFilePath = file.getPath();

                    String relativePath = unmodifiedFilePath
                            .substring(basePathLength);
                    FileInputStream fi = new FileInputStream(unmodifiedFilePath);
                    origin = new BufferedInputStream(fi, BUFFER);
                    ZipEntry entry = new ZipEntry(relativePath);
                    out.putNextEntry(entry);
                    int count;
                    int percent = 0;
                    while ((count = origin.read(data, 0, BUFFER)) != -1) {
                        out.write(data, 0, count);
                        updatedProgress +=(long)count;
                        if(percent ==50)
                        {
                            percent =0;
                            progressListener.onExtractionUpdate(updatedProgress);
                        }
                        percent++;
                    }
                    origin.close();
                }
            }
        }
    }

    /**
     * Splits on '/', so "/sdcard/a/b.txt" gives "b.txt"; split drops trailing empty segments, so
     * "a/" gives "a".
     */
    public static String getLastPathComponent(String filePath) {
        String[] segments = filePath.split("/");
        String lastPathComponent = segments[segments.length - 1];
        return lastPathComponent;
    }


    /**
     * Callbacks arrive in this order: OnStartedCalculating, then OnFinishedCalculating and
     * OnStartedExtraction once sizing succeeds, updates during writing, and finally a success or
     * failure callback. Entry names are appended straight to _targetLocation, so it needs a
     * trailing separator: "/data/out" plus "a.txt" gives "/data/outa.txt", which the containment
     * check rejects.
     */
    public void unzip(String _zipFile, String _targetLocation, final ZipHandlerCallBack progressListener) {

        int size;
        progressListener.OnStartedCalculating();
        //create target location folder if not exist
        dirChecker(_targetLocation);
        boolean isCalcuated = true;
        updatedProgress = 0;
        UncompressedFileSize = 0L;
        ZipInputStream openZin = null;
        FileOutputStream openFout = null;
        try  {
            FileInputStream fin = new FileInputStream(_zipFile);
            ZipInputStream zin = new ZipInputStream(fin);
            openZin = zin;
            ZipEntry ze = null;
            updatedProgress = 0;
            while ((ze = zin.getNextEntry()) != null) {

                if(ze.isDirectory()) {
                    // Example: with target "/data/out/", the entry "../x" resolves to "/data/x"
                    // and aborts the pass with an IOException.
                    if (!isInsideDirectory(_targetLocation, _targetLocation + ze.getName())) {
                        throw new IOException("Zip entry outside target location: " + ze.getName());
                    }
                    dirChecker(_targetLocation + ze.getName());
                } else {
                    String path = _targetLocation + ze.getName();
                    if (!isInsideDirectory(_targetLocation, path)) {
                        throw new IOException("Zip entry outside target location: " + ze.getName());
                    }
                    String location = new File(path).getParentFile().getPath();
                    dirChecker(location);
                    // Append mode creates the file if it is absent but writes nothing, so this
                    // pass leaves existing content in place; the second pass truncates it.
                    FileOutputStream fout = new FileOutputStream(_targetLocation + ze.getName(), true);
                    openFout = fout;
                    // Calculate uncompressed file size
                    byte[] buff = new byte[65536];
                    while ((size = zin.read(buff)) > 0)
                        UncompressedFileSize += size;

                    zin.closeEntry();
                    fout.close();
                }

            }
            zin.close();
        } catch(Exception e) {
            mG9Log.Log("ZipHandler: Error Calculating Zip Size: " + e.toString());
            isCalcuated = false;
            // Any exception in this pass, including a rejected entry path, ends sizing as failed.
            closeQuietly(openZin);
            closeQuietly(openFout);

        }

        // When sizing fails, the failure is reported here and the second pass is skipped.
        if(isCalcuated)
        {
            progressListener.OnFinishedCalculating();
            progressListener.OnStartedExtraction();
        }
        else
        {
            progressListener.onExtractionFailed();
            return;
        }

        try  {
            FileInputStream fin = new FileInputStream(_zipFile);
            ZipInputStream zin = new ZipInputStream(new BufferedInputStream(fin));
            openZin = zin;
            ZipEntry ze = null;
            updatedProgress = 0;
            while ((ze = zin.getNextEntry()) != null) {

                ByteArrayOutputStream output = new ByteArrayOutputStream();

                byte[] buffer = new byte[1024];
                int bytesRead = 0;
                String absoluteZipEntryFilePath = ze.getName();
                if (!isInsideDirectory(_targetLocation, _targetLocation + absoluteZipEntryFilePath)) {
                    throw new IOException("Zip entry outside target location: " + absoluteZipEntryFilePath);
                }
                if (ze.isDirectory()) {
                    dirChecker(_targetLocation + absoluteZipEntryFilePath);
                    continue;
                }
                // Without append, the file created by the first pass is truncated before writing.
                FileOutputStream fout = new FileOutputStream(_targetLocation + absoluteZipEntryFilePath);
                openFout = fout;

                int percent = 0;
                while ((bytesRead = zin.read(buffer)) != -1) {
                    // Each chunk goes through the byte array stream and is written out; reset
                    // empties the stream, so it holds only one chunk at a time.
                    output.write(buffer, 0, bytesRead);
                    fout.write(output.toByteArray());
                    output.reset();
                    updatedProgress +=(long)bytesRead;
                    if(percent ==50)
                    {
                        percent =0;
                        progressListener.onExtractionUpdate(updatedProgress);
                    }
                    percent++;
                }

                fout.close();
                zin.closeEntry();
            }
            zin.close();
        } catch(IOException e) {
            // Only IOException is caught here; other exceptions reach the caller without a failure
            // callback.
            e.printStackTrace();
            isCalcuated = false;
            closeQuietly(openZin);
            closeQuietly(openFout);
        }
        // Success requires both passes to complete; an IOException in extraction is reported as
        // failure.
        if(isCalcuated)
        {
            progressListener.onExtractionSuccess();
        }
        else
        {
            progressListener.onExtractionFailed();
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. The separator in the
     * prefix test stops a sibling such as "/data/out2" from passing as inside "/data/out".
     */
    private static boolean isInsideDirectory(String baseDir, String path) throws IOException {
        String basePath = new File(baseDir).getCanonicalPath();
        String targetPath = new File(path).getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

    /**
     * Creates the folder and any missing parents unless a directory already exists there.
     */
    private static void dirChecker(String dir) {
        File f = new File(dir);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    /**
     * Accepts null and ignores errors from close, so it can run in catch blocks after a partial
     * open.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Writes every non-directory entry to the targetDirectory file itself, not to a path built
     * from the entry name. With several entries, each replaces the previous one, yet the returned
     * list still names them all. It sends no calculating callbacks, and exceptions propagate to
     * the caller.
     */
    public static List<String> unZip(File zippedFile, File targetDirectory,  ZipHandlerCallBack progressListener) throws IOException {

        progressListener.OnStartedExtraction();
        List<String> unzippedFiles = new ArrayList<>();
        FileInputStream fis = new FileInputStream(zippedFile);
        ZipArchiveInputStream zis = new ZipArchiveInputStream(fis);
        ZipArchiveEntry zae = zis.getNextZipEntry();

        while (zae != null) {
            // directories are skipped
            if(zae.isDirectory()){
                zae = zis.getNextZipEntry();
                continue;
            }
            File currentFile = targetDirectory;
            File nDirectory = currentFile.getParentFile();
            if(!nDirectory.exists()){
                nDirectory.mkdirs();
            }
            OutputStream out = new FileOutputStream(currentFile);
            byte[] buffer = new byte[16384];
            int len;
            long copied=0L;
            while ((-1) != (len = zis.read(buffer))) {
                out.write(buffer,0,len);
                copied += len;
                // Progress is reported after every read and counts only the current entry's bytes,
                // starting again from 0 for each entry.
                progressListener.onExtractionUpdate(copied);
            }
            out.close();
            unzippedFiles.add(zae.getName());
            zae = zis.getNextZipEntry();
        }
        zis.close();
        // An archive with no file entries, including one that holds only directories, reports
        // failure.
        if(unzippedFiles.size()>0)
        {
            progressListener.onExtractionSuccess();
        }
        else
        {
            progressListener.onExtractionFailed();
        }

        return unzippedFiles;
    }

    /**
     * Every progress value passed to onExtractionUpdate is a byte count. The totals to compare it
     * with are in UncompressedFileSize or ZipOriginalFolderSize.
     */
    public interface ZipHandlerCallBack {
        void OnStartedCalculating();
        void OnFinishedCalculating();
        void OnStartedExtraction();
        void onExtractionUpdate(long transferredBytes);
        void onExtractionSuccess();
        void onExtractionFailed();
    }
}
