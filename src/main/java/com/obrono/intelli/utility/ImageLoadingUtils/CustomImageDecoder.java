/*
 * Picks the subsampling factor the way the base decoder does, except that the target size can come
 * from a thumbnail suffix in the image URI instead of the requested size. It also strips that
 * suffix and the FileGUID parameter before the base class reads EXIF orientation.
 */
package com.obrono.intelli.utility.ImageLoadingUtils;

import android.graphics.BitmapFactory;
import android.util.Log;

import com.obrono.intelli.utility.AppUtil;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.nostra13.universalimageloader.utils.L;

public class CustomImageDecoder extends BaseImageDecoder {

    public CustomImageDecoder(boolean loggingEnabled) {
        super(loggingEnabled);
    }

    @Override
    protected BitmapFactory.Options prepareDecodingOptions(ImageSize imageSize, ImageDecodingInfo decodingInfo) {
        ImageScaleType scaleType = decodingInfo.getImageScaleType();
        int scale;
        if (scaleType == ImageScaleType.NONE) {
            scale = 1;
        } else if (scaleType == ImageScaleType.NONE_SAFE) {
            scale = ImageSizeUtils.computeMinImageSampleSize(imageSize);
        } else {
            // For the in-sample scale types, the target is the thumbnail size named in the URI, or
            // the image's own size when no known suffix is found.
            ImageSize targetSize = getImageSize(decodingInfo.getOriginalImageUri(), imageSize); // Image target size
            boolean powerOf2 = scaleType == ImageScaleType.IN_SAMPLE_POWER_OF_2; // Downscale to a power of 2, as close as possible
            scale = ImageSizeUtils.computeImageSampleSize(imageSize, targetSize, decodingInfo.getViewScaleType(), powerOf2);
        }
        if (scale > 1 && loggingEnabled) {
            L.d("Subsample original image (%1$s) to %2$s (scale = %3$d) [%4$s]", imageSize, imageSize.scaleDown(scale), scale, decodingInfo.getImageKey());
        }

        BitmapFactory.Options decodingOptions = decodingInfo.getDecodingOptions();
        // Writes the factor into the options object held by decodingInfo and returns that same
        // object.
        decodingOptions.inSampleSize = scale;

        return decodingOptions;
    }

    private ImageSize getImageSize(String url, ImageSize defaultSize) {
        ImageSize imageSize = defaultSize;
        // Example: ".../photo.jpg_m0&FileGUID=ab" keeps "jpg_m0&FileGUID=ab" after the last dot,
        // and its prefix "_m0" selects 400 x 400. "_c0" and "_s0" select 50 x 50, and anything
        // else keeps the default.
        int lastIndexOf = url.lastIndexOf(".");
        if (lastIndexOf > -1) {
            url = url.substring(lastIndexOf + 1);
            String imageSizePrefix = ImageLoadingUtility.getImageSizePrefix(url);
            switch (imageSizePrefix) {
                case "_c0":
                case "_s0":
                    imageSize = new ImageSize(ImageLoadingUtility.SmallThumbWidth, ImageLoadingUtility.SmallThumbHeight);
                    break;
                case "_m0":
                    imageSize = new ImageSize(ImageLoadingUtility.MediumThumbWidth, ImageLoadingUtility.MediumThumbHeight);
                    break;
            }
            Log.d("CustomImageDecoder: ", "imageSize Size -" + imageSize);
        }
        return imageSize;
    }

    @Override
    protected ExifInfo defineExifOrientation(String imageUri) {
        // Removes the parts added for caching so the base class reads orientation from the plain
        // URI.
        imageUri = AppUtil.removeThumbSize(imageUri);
        imageUri = ImageLoadingUtility.removeParam(imageUri, "FileGUID");
        Log.i("cache ", "prefex removed ");
        return super.defineExifOrientation(imageUri);
    }
}
