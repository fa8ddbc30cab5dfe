/*
 * Sets up the app's single Universal Image Loader instance and supplies the display options and
 * URL helpers that go with it. getLoaderInstance creates the holder on first use. Its constructor
 * builds one configuration with a disk cache in the app folder, the custom name generator, decoder
 * and downloader, and default options, then initialises the library loader with it. The static
 * option factories differ mainly in placeholders, caching and bitmap format. The query helpers
 * work on "&name=value" pairs and a "_xx" size suffix, and the name generator and decoder use them
 * to turn varying URLs into stable cache keys.
 */
package com.obrono.intelli.utility.ImageLoadingUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.obrono.intelli.R;
import com.obrono.intelli.entities.AnalyticsTracker;
import com.obrono.intelli.utility.DataStorage;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;

public class ImageLoadingUtility {
    /**
     * Sizes in pixels. The small and medium pairs are the targets the decoder takes from
     * "_c0"/"_s0" and "_m0" suffixes. The large pair is the maximum width and height given to both
     * caches.
     */
    public static int SmallThumbWidth = 50, SmallThumbHeight = 50, MediumThumbWidth = 400, MediumThumbHeight = 400, LargeThumbWidth = 2048, LargeThumbHeight = 2048;
    private static ImageLoadingUtility instance = null;
    private ImageLoader imageLoader;
    private Context mContext;

    /**
     * Synchronized so that concurrent first calls build the holder and initialise the library
     * loader only once. The context of the first call is the one kept.
     */
    public static synchronized ImageLoader getLoaderInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoadingUtility(context);
        }
        return instance.imageLoader;
    }

    private ImageLoadingUtility(Context context) {
        // Assigned first because getDefaultOptions, which runs while the configuration is built,
        // reads it.
        mContext = context;
        ImageLoaderConfiguration config = null;

        String cacheFilePath = DataStorage.getZoolzIntelliFolder(mContext) + "/.cache/images";

        try {
            // Memory cache an eighth of the heap and disk cache 200 MB; the final 0 sets no
            // file-count limit. The same folder serves as both cache and reserve directory.
            config = new ImageLoaderConfiguration.Builder(mContext)
                    .memoryCacheExtraOptions(LargeThumbWidth, LargeThumbHeight) // width, height
                    .diskCacheExtraOptions(LargeThumbWidth, LargeThumbHeight, null)
                    .threadPoolSize(4) // for downloading the images
                    .memoryCache(new LRULimitedMemoryCache((int) (Runtime.getRuntime().maxMemory() / 8)))// an eighth of the heap
                    .diskCache(new LruDiskCache(new File(cacheFilePath), new File(cacheFilePath), new CustomFileNameGenerator(), 200 * 1024 * 1024, 0)) // 200 MB
                    .defaultDisplayImageOptions(getDefaultOptions())
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .writeDebugLogs()
                    .imageDecoder(new CustomImageDecoder(true))
                    .imageDownloader(new CustomImageDownloader(mContext))
                    .denyCacheImageMultipleSizesInMemory()
                    .build();

        } catch (Exception e) {
            new AnalyticsTracker(mContext).sendExceptionReport(ImageLoadingUtility.class, e);
            e.printStackTrace();
            // The exception leaves instance null, so the next getLoaderInstance call runs the
            // whole setup again.
            throw new IllegalStateException(e);
        }
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    /**
     * Same as the default options, plus a placeholder on failure.
     */
    public static DisplayImageOptions getEmojiOptions(Context context) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(ContextCompat.getDrawable(context, R.drawable.ic_photo_pl_24dp_1)) //Empty color while loading
                .showImageOnFail(ContextCompat.getDrawable(context, R.drawable.ic_photo_pl_24dp_1)) //Empty color when fail
                .showImageForEmptyUri(ContextCompat.getDrawable(context, R.drawable.ic_photo_pl_24dp_1)) //empty color when image should be loaded but it's empty
                .considerExifParams(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    /**
     * An instance method because it needs mContext. The constructor makes these the loader's
     * defaults: a placeholder while loading and for an empty URI, but none on failure.
     */
    public DisplayImageOptions getDefaultOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(ContextCompat.getDrawable(mContext, R.drawable.ic_photo_pl_24dp_1)) //Empty color while loading
                .showImageForEmptyUri(ContextCompat.getDrawable(mContext, R.drawable.ic_photo_pl_24dp_1)) //empty color when image should be loaded but it's empty
                .considerExifParams(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    /**
     * Like the default options, but with the faces icon as the placeholder.
     */
    public static DisplayImageOptions getFacesDisplayOptions(Context context) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(ContextCompat.getDrawable(context, R.drawable.full_faces_black_24px)) //Empty color while loading
                .showImageForEmptyUri(ContextCompat.getDrawable(context, R.drawable.full_faces_black_24px)) //empty color when image should be loaded but it's empty
                .considerExifParams(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    /**
     * Like the default options, without a loading placeholder.
     */
    public static DisplayImageOptions getDiscoverOptions(Context context) {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(ContextCompat.getDrawable(context, R.drawable.ic_photo_pl_24dp_1)) //empty color when image should be loaded but it's empty
                .considerExifParams(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    /**
     * Cached in memory only and decoded with an integer subsample factor in RGB_565, which uses
     * two bytes per pixel instead of four.
     */
    public static DisplayImageOptions getSmallThumbOptions(Context context) {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(ContextCompat.getDrawable(context, R.drawable.ic_photo_pl_24dp_1)) //empty color when image should be loaded but it's empty
                .considerExifParams(true)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Both caches are on only when isOffLine is true.
     */
    public static DisplayImageOptions getDiscoverLargeThumbOptions(boolean isOffLine) {
        return new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .cacheInMemory(isOffLine)
                .cacheOnDisk(isOffLine)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    public static DisplayImageOptions getDefaultLargeOptions(Context context) {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(ContextCompat.getDrawable(context, R.drawable.ic_photo_pl_24dp_1)) //empty color when image should be loaded but it's empty
                .considerExifParams(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    /**
     * Leaves caching and placeholders at the builder's defaults.
     */
    public static DisplayImageOptions getNotificationThumbnailOptions() {
        return new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }


    public static String removeParam(String imageUri, String param) {
        // Only a parameter preceded by "&" is found, so one directly after "?" is kept. Example:
        // "u?a=1&Expires=9&Signature=z" with "Expires" loses "&Expires=9" and becomes
        // "u?a=1&Signature=z". String.replace also removes any other identical occurrence.
        int startIndex = imageUri.indexOf("&" + param + "=");
        if (startIndex > -1) {
            int lastIndex = imageUri.indexOf("&", startIndex + 1);
            String sub = imageUri.substring(startIndex, lastIndex == -1 ? imageUri.length() : lastIndex);
            imageUri = imageUri.replace(sub, "");
        }
        return imageUri;
    }

    public static String addFileGUIDPrefix(String fileGuid) {
        // Produces the "&FileGUID=" form that removeParam and getParamVaule look for.
        return "&FileGUID=" + fileGuid;
    }


    public static String getParamVaule(String imageUri, String param) {
        // Example: "u?a=1&FileGUID=ab12&v=2" gives "ab12", because the value runs to the next "&"
        // or to the end. When the parameter is absent, the whole URI is returned, not null or an
        // empty string.
        int startIndex = imageUri.indexOf("&" + param + "=");
        if (startIndex > -1) {
            int offSet = ("&" + param + "=").length();
            int lastIndex = imageUri.indexOf("&", startIndex + 1);
            startIndex = startIndex + offSet;
            String sub = imageUri.substring(startIndex, lastIndex == -1 ? imageUri.length() : lastIndex);
            Log.d("CustomCache param: ", param + " -" + sub + "- from URL  " + imageUri);
            return sub;
        }
        return imageUri;
    }

    public static String getImageSizePrefix(String imageUri) {
        String imageSize = "";
        // Returns the text from the last "_" up to the first following "&" or "?", whichever comes
        // first, or up to the end. Example: "p_m0&FileGUID=ab" gives "_m0", "p_s0?x=1" gives
        // "_s0", and a string with no "_" gives "".
        int lastIndexOf = imageUri.lastIndexOf("_");
        if (lastIndexOf > -1) {
            int startIndex = imageUri.indexOf("&", lastIndexOf);
            int qAt = imageUri.indexOf("?", lastIndexOf);
            if (qAt != -1) {
                startIndex = startIndex == -1 ? qAt : (startIndex < qAt ? startIndex : qAt);
            } else {
                startIndex = startIndex == -1 ? imageUri.length() : startIndex;
            }
            if (startIndex != -1)
                imageSize = imageUri.substring(lastIndexOf, startIndex);
        }
        return imageSize;
    }
}
