/*
 * Saves, loads and deletes Java-serialized objects in the app's private files, one file per key,
 * with the key used as the file name. Writes go through the passed context, while reads and
 * deletes use the application context kept at construction.
 */
package com.myapp.base.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DataStorageUtils {

    private Context mContext;

    public DataStorageUtils(Context context) {
        mContext = context.getApplicationContext();
    }

    public void writeObjectToFile(Context context, String key, Object object)
		throws Exception {

        FileOutputStream fos = null;
        ObjectOutputStream os = null;

        try {
            // MODE_PRIVATE replaces any existing file for this key.
            fos = context.openFileOutput(key, Context.MODE_PRIVATE);
            os = new ObjectOutputStream(fos);

            os.writeObject(object);

        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown after logging so callers learn the object was not saved.
            throw e;
        } finally {
            BaseUtils.closeRes(os);
        }
    }

    /**
     * Any failure, including a missing file or an unknown class, is logged and returns null
     * instead of throwing.
     */
    public Object readObjectFromFile(String key) throws Exception {
        Object obj = null;
        FileInputStream fis = null;
        ObjectInputStream is = null;
        try {

            fis = mContext.openFileInput(key);
            is = new ObjectInputStream(fis);

            obj = is.readObject();

            return obj;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            BaseUtils.closeRes(fis);
            BaseUtils.closeRes(is);
        }
        return null;
    }

    public void deleteObjectFile(String key) {

        // delete() returns false for a missing file, and that result is not used, so deleting an
        // absent key does nothing.
        File file = new File(mContext.getFilesDir() + "/" + key);
        file.delete();
    }
}
