package com.myapp.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Utility class for managing app preferences storage.
 * Supports in-memory storage and persistent storage in SharedPreferences.
 * Provides read and save for types: Long, Boolean, Int, String and String ArrayList.
 */
public class MySharedPreferences {

    private SharedPreferences oSharedPreferences;
    private SharedPreferences.Editor oEditor;
    private static Context mContext;
    private static MySharedPreferences instance;
    private static HashMap<String, Object> sharedPrefOnMemory;


    public static synchronized MySharedPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new MySharedPreferences(context.getApplicationContext());
        }
        return instance;
    }

    private MySharedPreferences(Context context) {
        oSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        oEditor = oSharedPreferences.edit();
        // Committing an empty edit only writes to disk synchronously once; it changes no values.
        oEditor.commit();
        sharedPrefOnMemory = new HashMap<>();
        mContext = context;
    }

    /**
     * Clears all stored preferences
     */
    public void clearPreference() {
        // The same editor instance is reused for every write, so clear and put calls share its
        // pending state.
        oEditor.clear();
        oEditor.commit();
        sharedPrefOnMemory.clear();
    }

    /**
     * Retrieves string value from preferences
     * @param sKey Preference key
     * @param sDefValue Default value if key doesn't exist
     * @return Retrieved string or default value
     */
    public String GetStringPreferences(String sKey, String sDefValue) {
        // The cache holds plain values under the plain key; only the stored copy uses the
        // transformed key and value.
        String sValue = (String) sharedPrefOnMemory.get(sKey);
        if (sValue != null) {
            return sValue;
        }
        try {
            // Read the stored value under the transformed key and convert it back
            String encryptedValue = oSharedPreferences.getString(BaseUtils.setData(mContext, sKey, true), null);
            if (encryptedValue == null) {
                return sDefValue;
            }
            sValue = BaseUtils.getData(mContext, encryptedValue);
            if (sValue != null) {
                // Only a value read from the store is cached; a missing key returns the caller's
                // own default.
                sharedPrefOnMemory.put(sKey, sValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return sDefValue;
        }
        return sValue != null ? sValue : sDefValue;
    }

    /**
     * Retrieves long value from preferences
     * @param sKey Preference key
     * @param lDefValue Default value if key doesn't exist
     * @return Retrieved long or default value
     */
    public long GetLongPreferences(final String sKey, final long lDefValue) {
        String sVal = GetStringPreferences(sKey, String.valueOf(lDefValue));
        if (sVal != null && !sVal.isEmpty()) {
            try {
                return Long.valueOf(sVal);
            } catch (NumberFormatException e) {
                return lDefValue;
            }
        }
        return lDefValue;
    }

    /**
     * Retrieves boolean value from preferences
     * @param sKey Preference key
     * @param bDefValue Default value if key doesn't exist
     * @return Retrieved boolean or default value
     */
    public boolean GetBooleanPreferences(final String sKey, final boolean bDefValue) {
        String sVal = GetStringPreferences(sKey, String.valueOf(bDefValue));
        if (sVal != null && !sVal.isEmpty()) {
            return Boolean.valueOf(sVal);
        }
        return bDefValue;
    }

    /**
     * Retrieves int value from preferences
     * @param sKey Preference key
     * @param iDefValue Default value if key doesn't exist
     * @return Retrieved int or default value
     */
    public int GetIntPreferences(final String sKey, final int iDefValue) {
        String sVal = GetStringPreferences(sKey, String.valueOf(iDefValue));
        if (sVal != null && !sVal.isEmpty()) {
            try {
                return Integer.valueOf(sVal);
            } catch (NumberFormatException e) {
                return iDefValue;
            }
        }
        return iDefValue;
    }

    /**
     * Retrieves a String ArrayList value from preferences
     * @param sKey Preference key
     * @param sDefValue Default String ArrayList value if key doesn't exist
     * @return Retrieved String ArrayList returned or default String ArrayList value
     */
    public ArrayList<String> GetStringArrayPreferences(String sKey, ArrayList<String> sDefValue) {
        // The default is rendered by ArrayList.toString(), e.g. [a, b]; a null default is
        // returned as is when the key is missing.
        String sValue = GetStringPreferences(sKey, sDefValue == null ? null : sDefValue.toString());
        if (sValue == null) {
            return sDefValue;
        }
        // The brackets from toString() are stripped, e.g. "[a, b]" becomes "a, b" and splits into
        // ["a", "b"]; an element containing ", " is split in two on reading.
        sValue = sValue.substring(1, sValue.length()-1);

        if (sValue.isEmpty()) {
            return new ArrayList<>();
        } else {
            return new ArrayList<String>(Arrays.asList(sValue.split(", ")));
        }
    }

    /**
     * Stores string value in preferences
     * @param sKey Preferences key
     * @param sVal Value to store
     */
    public void SetStringPreferences(final String sKey, final String sVal) {
        // An equal value, including null, skips the write entirely.
        if (sharedPrefOnMemory.containsKey(sKey) && (sharedPrefOnMemory.get(sKey) == null
                ? sVal == null : sharedPrefOnMemory.get(sKey).equals(sVal)))
            return;
        // transform key and value and save to preference
        oEditor.putString(BaseUtils.setData(mContext, sKey, true), BaseUtils.setData(mContext, String.valueOf(sVal), false)).apply();
        sharedPrefOnMemory.put(sKey, sVal);
    }

    /**
     * Stores long value in preferences
     * @param sKey Preferences key
     * @param lVal Value to store
     */
    public void SetLongPreferences(final String sKey, final long lVal) {
        SetStringPreferences(sKey, String.valueOf(lVal));
    }

    /**
     * Stores boolean value in preferences
     * @param sKey Preferences key
     * @param bVal Value to store
     */
    public void SetBooleanPreferences(final String sKey, final boolean bVal) {
        SetStringPreferences(sKey, String.valueOf(bVal));
    }

    /**
     * Stores int value in preferences
     * @param sKey Preferences key
     * @param iVal Value to store
     */
    public void SetIntPreferences(final String sKey, final int iVal) {
        SetStringPreferences(sKey, String.valueOf(iVal));
    }

    /**
     * Stores String ArrayList in preferences
     * @param sKey Preferences key
     * @param StringArrayList Value to store
     */
    public void SetStringArrayPreferences(final String sKey, final ArrayList<String> StringArrayList) {
        SetStringPreferences(sKey, StringArrayList.toString());
    }
}
