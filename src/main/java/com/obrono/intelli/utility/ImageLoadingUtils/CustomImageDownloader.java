package com.obrono.intelli.utility.ImageLoadingUtils;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

/**
 * The image loader's downloader. Server thumbnail URLs carry a "&FileGUID=" parameter that only
 * keys the disk cache (see CustomFileNameGenerator); it is dropped before the thumbnail is
 * fetched. A bare local path (as favourites and local copies store them) is read as a file;
 * file://, content://, assets:// and drawable:// URIs go the library's usual way.
 */
public class CustomImageDownloader extends BaseImageDownloader {

    public CustomImageDownloader(Context context) {
        super(context);
    }

    @Override
    public InputStream getStream(String imageUri, Object extra) throws IOException {
        if (imageUri != null && imageUri.startsWith("/")) {
            imageUri = Scheme.FILE.wrap(imageUri);
        }
        return super.getStream(imageUri, extra);
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        return super.getStreamFromNetwork(ImageLoadingUtility.removeParam(imageUri, "FileGUID"), extra);
    }
}
