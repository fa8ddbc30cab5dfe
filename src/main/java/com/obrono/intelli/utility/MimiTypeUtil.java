/*
 * Looks up MIME types for file extensions through Android's MimeTypeMap. The list form drops any
 * extension with no known type, so its output can be shorter than its input and is not
 * index-aligned with it.
 */
package com.obrono.intelli.utility;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.ArrayList;
import java.util.List;

public class MimiTypeUtil {

    public static List<String> getMimiTypes(List<String> fileExtensions) {
        List<String> list = new ArrayList();
        for (String item: fileExtensions) {
            String mimiType = getMimiType(item);
            if (TextUtils.isEmpty(mimiType)) continue;
            list.add(mimiType);
        }
        return list;
    }

    public static String getMimiType(String filExtension) {
        String mimiType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(filExtension);
        return mimiType;
    }
}
