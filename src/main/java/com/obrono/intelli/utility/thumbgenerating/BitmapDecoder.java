/*
 * Decodes an image file into a bitmap sized for a thumbnail and turned upright. setImagePath must
 * run first: it points the shared G9MediaDetails at the file and copies the EXIF width, height and
 * rotation into fields. The no-bitmap decodeBitmap uses those fields to pick a power-of-two sample
 * size, decodes through the content resolver, then hands the result to the bitmap overload, which
 * scales it so both sides reach the target and rotates it by the EXIF angle.
 */
package com.obrono.intelli.utility.thumbgenerating;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import com.obrono.intelli.utility.G9Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class BitmapDecoder {

    private int mWidthImage, mHeightImage, mOrientationImage;
    private Context mContext;
    private G9Log mLog;

    private G9MediaDetails mMediaDetails;

    private Uri mImageUri;

    public BitmapDecoder(Context iContext) {
        this.mContext = iContext;
        mLog = G9Log.getInstance(this.mContext, BitmapDecoder.class);
        mMediaDetails = G9MediaDetails.getInstance(this.mContext);
    }

    /**
     * The values are copied right after setFile because G9MediaDetails is a single shared
     * instance; another caller switching its file later does not change the copies held here.
     */
    public void setImagePath(String iPath) {
        File oFile = new File(iPath);
        mMediaDetails.setFile(oFile);
        mWidthImage = mMediaDetails.getWidthImage();
        mHeightImage = mMediaDetails.getHeightImage();
        mOrientationImage = mMediaDetails.getOrientation();
        mImageUri = Uri.fromFile(oFile);
    }

    /**
     * Scale the supplied bitmap to the requested size and apply the image orientation.
     *
     * @return the resulting bitmap, or src if nothing was changed or the process failed
     */
    public Bitmap decodeBitmap(Bitmap src, int iWidth, int iHeight) {
        try {
            // Scales whenever either side reaches the target; x is the smaller of the two ratios,
            // so the result covers the target on both sides: 4000x3000 to 400x400 gives x =
            // min(10, 7.5) = 7.5 and a 533x400 bitmap.
            if (src.getWidth() >= iWidth || src.getHeight() >= iHeight) {
                double x = Math.min(src.getWidth() / (iWidth * 1.0), src.getHeight() / (iHeight * 1.0));
                int dstwidth = (int) (src.getWidth() / x);
                int dstheight = (int) (src.getHeight() / x);
                if (mOrientationImage != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(mOrientationImage);
                    Bitmap bmp = Bitmap.createScaledBitmap(src, dstwidth, dstheight, true);
                    // Rotating the already scaled copy keeps the matrix work on the smaller
                    // bitmap; the intermediate and the input are then recycled, so callers must
                    // not use src after this branch.
                    Bitmap dst = Bitmap.createBitmap(bmp, 0, 0, dstwidth, dstheight, matrix, true);
                    bmp.recycle();
                    src.recycle();
                    return dst;
                } else {
                    return Bitmap.createScaledBitmap(src, dstwidth, dstheight, true);
                }
            } else {
                // Below the target size only rotation is applied; with orientation 0 the method
                // falls through and returns src unchanged.
                if (mOrientationImage != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(mOrientationImage);
                    Bitmap dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
                    return dst;
                }
            }
        } catch (Exception e) {
            mLog.Log("BitmapDecoder :: decodeBitmap :: " + e.getMessage());
        } catch (OutOfMemoryError e) {
            mLog.Log("BitmapDecoder :: decodeBitmap :: " + e.getMessage());
        }
        // Also reached on failure; a null src throws inside the try, is logged, and comes back as
        // null.
        return src;
    }

    /**
     * Make options object to decode bitmap.
     */
    private BitmapFactory.Options getBitmapOptions(int iWidth, int iHeight) {
        int inSampleSize = 1;
        // Doubles the sample size while one more halving would still keep both sides at or above
        // the target; for a 4000x3000 image and a 400x400 target it goes 1 to 2 (2000x1500), 2 to
        // 4 (1000x750), then stops because 375 is below 400. When the EXIF size is missing the
        // width is 0 and the size stays 1.
        while (((mWidthImage / inSampleSize) / 2) >= iWidth
                && ((mHeightImage / inSampleSize) / 2) >= iHeight) {
            inSampleSize = inSampleSize * 2;
        }

        BitmapFactory.Options oOptions = new BitmapFactory.Options();
        oOptions = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel and no alpha, half the memory of the default
        // ARGB_8888.
        oOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        oOptions.inSampleSize = inSampleSize;
        return oOptions;
    }

    /**
     * Decode bitmap on supplied size,
     *
     * @return decoded bitmap or null if decode process is failed
     */
    public Bitmap decodeBitmap(int iWidth, int iHeight) {
        InputStream oStream = null;
        try {
            BitmapFactory.Options oBitmapOptions = getBitmapOptions(iWidth, iHeight);
            oStream = mContext.getContentResolver().openInputStream(mImageUri);
            // decodeStream returns null for data it cannot decode, and the overload then passes
            // that null back.
            Bitmap oBitmap = BitmapFactory.decodeStream(oStream, null, oBitmapOptions);
            return decodeBitmap(oBitmap, iWidth, iHeight);
        } catch (Exception e) {
            mLog.Log("BitmapDecoder :: decodeBitmap :: " + e.getMessage());
        } catch (OutOfMemoryError e) {
            mLog.Log("BitmapDecoder :: OutOfMemoryError :: decodeBitmap :: " + e.getMessage());
        } finally {
            // The stream is closed on every path, including the one that returns the scaled
            // bitmap.
            if (oStream != null) {
                try {
                    oStream.close();
                } catch (IOException e) {
                    mLog.Log("BitmapDecoder :: decodeBitmap :: " + e.getMessage());
                }
            }
        }
        return null;
    }
}
