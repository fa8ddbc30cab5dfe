/*
 * Names disk-cache files so that signed URLs for one image share a single entry. The Expires and
 * Signature parameters are removed, and then the FileGUID value plus the size suffix is hashed by
 * the parent class.
 */
package com.obrono.intelli.utility.ImageLoadingUtils;

import com.obrono.intelli.utility.AppUtil;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;

public class CustomFileNameGenerator extends HashCodeFileNameGenerator {

    @Override
    public String generate(String imageUri) {
        try {
            imageUri = ImageLoadingUtility.removeParam(ImageLoadingUtility.removeParam(imageUri, "Expires"), "Signature");
        } catch (Exception ignored) {
        }

        // Without a FileGUID parameter this returns the whole URI, so the key falls back to the
        // stripped URI followed by its size suffix.
        String fileGUID = ImageLoadingUtility.getParamVaule(imageUri, "FileGUID");

        String size = ImageLoadingUtility.getImageSizePrefix(imageUri);
        return super.generate(AppUtil.isNullOrEmpty(fileGUID) ? imageUri : fileGUID + size);
    }
}
