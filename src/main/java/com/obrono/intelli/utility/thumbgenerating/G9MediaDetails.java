/*
 * Reads EXIF metadata for one image file at a time through a single shared instance. setFile loads
 * the EXIF data and every getter reads from it, so setFile must come first. A file whose EXIF
 * cannot be read leaves no EXIF data, and the getters then fall back to 0.
 */
package com.obrono.intelli.utility.thumbgenerating;

import android.content.Context;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;

import com.obrono.intelli.utility.G9Log;

import java.io.File;

public class G9MediaDetails {

    private G9Log oG9Log;
    private ExifInterface mExif;
    private MediaMetadataRetriever mRetriever;
    private File mFile;
    private static G9MediaDetails mMediaDetails;
    public static final int DURATION_NOT_SET = 0;
    public static final int DURATION_NOT_SUPPORTED = -99;
    private static final int NO_ORIENTAION = -1;
    private Context mContext;
    private float latitude, longitude;//get the location of the image file.

    /**
     * Lazily creates the single instance; the Context of the first caller is the one kept for all
     * later calls.
     */
    public static G9MediaDetails getInstance(Context iContext) {
        if (mMediaDetails == null)
            mMediaDetails = new G9MediaDetails(iContext);
        return mMediaDetails;
    }

    G9MediaDetails(Context iContext) {
        mContext = iContext;
        oG9Log = G9Log.getInstance(mContext, G9MediaDetails.class);
        mRetriever = new MediaMetadataRetriever();
    }

    public void setFile(String iPath) {
        setFile(new File(iPath));
    }

    public void setFile(File iFile) {
        mFile = iFile;
        // Cleared first so that a failed load does not leave the previous file's EXIF data in
        // place.
        mExif = null;
        try {
            // If EXIF fails to load, mExif stays null.
            mExif = new ExifInterface(getPath());
        } catch (Exception e) {
            oG9Log.Log("G9MediaDetails : Error in get ExifInterface: " + getPath());
        } catch (StackOverflowError e) {
            oG9Log.Log("G9MediaDetails : StackOverflowError in get ExifInterface: " + getPath());
        }
    }

    /**
     * Returns the tag's text, or an empty string when the tag is absent or no EXIF data is loaded;
     * a null mExif shows up as the NullPointerException caught here.
     */
    private String getExifTag(String iTag) {
        try {
            if (mExif.getAttribute(iTag) != null)
                return mExif.getAttribute(iTag);
        } catch (NullPointerException ne) {
            oG9Log.Log("Exif Tag: " + iTag + ":: Returned null");
        }
        return "";
    }

    public int getWidthImage() {
        // An absent tag yields an empty string, which gives 0.
        String width = getExifTag(ExifInterface.TAG_IMAGE_WIDTH);
        return width.isEmpty() ? 0 : Integer.valueOf(width);
    }

    public int getHeightImage() {
        String height = getExifTag(ExifInterface.TAG_IMAGE_LENGTH);
        return height.isEmpty() ? 0 : Integer.valueOf(height);
    }

    public int getOrientation() {
        int oRet = 0;
        String orientString = getExifTag(ExifInterface.TAG_ORIENTATION);
        // Only the four pure rotations map to degrees; undefined, missing, mirrored and transposed
        // codes all leave the result at 0, so BitmapDecoder does not rotate those images.
        int orientation = orientString.isEmpty() ? ExifInterface.ORIENTATION_UNDEFINED : Integer.valueOf(orientString);
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                oRet = 0;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                oRet = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                oRet = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                oRet = 270;
                break;
        }

        return oRet;
    }

    public String getPath() {
        // Throws NullPointerException if called before any setFile.
        return mFile.getAbsolutePath();
    }
}
