package com.obrono.intelli.managers;

import com.obrono.intelli.enumerations.Enumeration.FileType;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

/**
 * Shared facts of the discover listings (BrowseDataManager, SearchDataManager): the file types
 * whose processed items open in the full-screen media pager rather than in another app.
 */
public class DiscoverDataManager {

    /**
     * Photos open as zoomable pictures; videos and music as pages that start the media player.
     */
    public static Collection<FileType> mMediaFileTypes = Collections.unmodifiableSet(
            EnumSet.copyOf(Arrays.asList(FileType.Photos, FileType.Video, FileType.Music)));
}
