/*
 * Builds notification thumbnails for recently uploaded media. It asks DataStorage for four lists:
 * photos and videos, each queried with the third argument true and then false. It keeps up to N
 * entries whose files still exist on disk and decodes each kept file through one shared
 * BitmapDecoder. The bitmaps are grouped by media kind and by the lowest bit of the file's Android
 * flags. The caller gets a map keyed by NotificationMediaTypes that holds only the non-empty
 * groups.
 */
package com.obrono.intelli.utility;

import android.content.Context;
import android.graphics.Bitmap;

import com.obrono.intelli.entities.FileInfo;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.managers.G9NotificationManager;
import com.obrono.intelli.utility.thumbgenerating.BitmapDecoder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class can get uploaded files thumbnail
 */
public class UploadedMediaFilesThumbnailsGenerator {

    /*width for large format*/
    public static final int WIDTH_LARGE_IMAGE = 1024;
    /*height for large format*/
    public static final int HEIGHT_LARGE_IMAGE = 768;
    //bitmap decoder for thumbnails
    private final BitmapDecoder mBitmapDecoder;
    // Context
    private Context mContext;

    /**
     * Constructor for thumbnail generator
     *
     * @param mContext need context
     */
    public UploadedMediaFilesThumbnailsGenerator(Context mContext) {
        this.mContext = mContext;
        // One decoder is built here and reused for every file; each decode is preceded by
        // setImagePath on this same instance.
        mBitmapDecoder = new BitmapDecoder(this.mContext);
    }

    /**
     * Method to get list of last uploaded files with thumbnail
     *
     * @param N           get the last thumbs
     * @param databaseSet Get devices database
     * @return Return list with thumbnails
     */
    public HashMap<G9NotificationManager.NotificationMediaTypes, ArrayList<Bitmap>> getUploadNotificationThumbs(long databaseSet, int N) {
        ArrayList<Bitmap> arrayListPhotosDcim = new ArrayList<>();
        ArrayList<Bitmap> arrayListPhotosOthers = new ArrayList<>();
        ArrayList<Bitmap> arrayListVideoDcim = new ArrayList<>();
        ArrayList<Bitmap> arrayListVideosOthers = new ArrayList<>();

        // Each query asks for at most N entries. The loops below add them in a fixed order (photos
        // true, photos false, videos true, videos false) until N files are kept, so earlier lists
        // take priority.
        ArrayList<FileInfo> mPhotoFileList1 = DataStorage.getUploadedFiles(mContext, Enumeration.FileType.Photos, true, N, true, databaseSet);
        ArrayList<FileInfo> mPhotoFileList2 = DataStorage.getUploadedFiles(mContext, Enumeration.FileType.Photos, false, N, true, databaseSet);
        ArrayList<FileInfo> mVideoFileList1 = DataStorage.getUploadedFiles(mContext, Enumeration.FileType.Video, true, N, true, databaseSet);
        ArrayList<FileInfo> mVideoFileList2 = DataStorage.getUploadedFiles(mContext, Enumeration.FileType.Video, false, N, true, databaseSet);
        ArrayList<FileInfo> mFileList = new ArrayList<>();

        // Entries whose path no longer exists on disk are skipped and do not count toward N.
        for (FileInfo fileInfo : mPhotoFileList1) {
            if (mFileList.size() >= N) {
                break;
            }
            File file = new File(fileInfo.getFilePath());
            if (file.exists()) {
                mFileList.add(fileInfo);
            }
        }

        for (FileInfo fileInfo : mPhotoFileList2) {
            if (mFileList.size() >= N) {
                break;
            }
            File file = new File(fileInfo.getFilePath());
            if (file.exists()) {
                mFileList.add(fileInfo);
            }
        }

        // If photos already filled all N places, the last kept entry is swapped for the first
        // entry of the first video list, provided that file exists. Example with N = 4: three
        // photos from the first list and one from the second fill the list, then the second-list
        // photo is replaced, leaving three photos and one video.
        if (mVideoFileList1.size() > 0) {
            // make room for at least one video when the list is already full
            if (mFileList.size() >= N) {
                File videoFile = new File(mVideoFileList1.get(0).getFilePath());
                if (videoFile.exists()) {
                    mFileList.remove(mFileList.size() - 1);
                    mFileList.add(mVideoFileList1.get(0));
                }
            }

            // When the list was already full it is still full here, so this loop adds nothing;
            // otherwise it fills the remaining places, starting from the first video.
            for (FileInfo fileInfo : mVideoFileList1) {
                if (mFileList.size() >= N) {
                    break;
                }
                File file = new File(fileInfo.getFilePath());
                if (file.exists()) {
                    mFileList.add(fileInfo);
                }
            }
        }
        for (FileInfo fileInfo : mVideoFileList2) {
            if (mFileList.size() >= N) {
                break;
            }
            File file = new File(fileInfo.getFilePath());
            if (file.exists()) {
                mFileList.add(fileInfo);
            }
        }
        // Each decode asks for a 1024 by 768 target. A file whose decode returns null is left out,
        // so the groups can hold fewer bitmaps than there are kept files.
        for (FileInfo fileInfo : mFileList) {
            mBitmapDecoder.setImagePath(fileInfo.getFilePath());
            Bitmap tempBitmap = mBitmapDecoder.decodeBitmap(WIDTH_LARGE_IMAGE, HEIGHT_LARGE_IMAGE);

            if (tempBitmap != null) {
                if (fileInfo.getFileType() == Enumeration.FileType.Photos) {
                    // A set lowest flag bit sends the bitmap to a Dcim group and any other value
                    // to an Others group; file types other than Photos and Video are not grouped.
                    if ((fileInfo.getFileAndroidFlags() & 1) == 1) {
                        arrayListPhotosDcim.add(tempBitmap);
                    } else {
                        arrayListPhotosOthers.add(tempBitmap);
                    }
                } else if (fileInfo.getFileType() == Enumeration.FileType.Video) {
                    if ((fileInfo.getFileAndroidFlags() & 1) == 1) {
                        arrayListVideoDcim.add(tempBitmap);
                    } else {
                        arrayListVideosOthers.add(tempBitmap);
                    }
                }
            }
        }

        // Only non-empty groups are added, so callers should test for a key rather than for an
        // empty list; when nothing decodes, the map is empty.
        HashMap<G9NotificationManager.NotificationMediaTypes, ArrayList<Bitmap>> map = new HashMap<>();
        if (arrayListPhotosDcim.size() > 0) {
            map.put(G9NotificationManager.NotificationMediaTypes.PhotosDcim, arrayListPhotosDcim);
        }
        if (arrayListPhotosOthers.size() > 0) {
            map.put(G9NotificationManager.NotificationMediaTypes.PhotosOthers, arrayListPhotosOthers);
        }
        if (arrayListVideoDcim.size() > 0) {
            map.put(G9NotificationManager.NotificationMediaTypes.VideoDcim, arrayListVideoDcim);
        }
        if (arrayListVideosOthers.size() > 0) {
            map.put(G9NotificationManager.NotificationMediaTypes.VideoOthers, arrayListVideosOthers);
        }
        return map;
    }
}
