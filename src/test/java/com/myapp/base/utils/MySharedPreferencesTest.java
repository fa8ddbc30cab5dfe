package com.myapp.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MySharedPreferencesTest {

    @Test
    public void settingIsStoredEncryptedAndReadBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MySharedPreferences.getInstance(context).SetStringPreferences("server_url", "http://127.0.0.1:18080/x");

        SharedPreferences raw = PreferenceManager.getDefaultSharedPreferences(context);
        assertFalse(raw.getAll().containsKey("server_url"));
        String stored = raw.getString(BaseUtils.setData(context, "server_url", true), null);
        assertEquals("http://127.0.0.1:18080/x", BaseUtils.getData(context, stored));
        assertEquals("http://127.0.0.1:18080/x",
                MySharedPreferences.getInstance(context).GetStringPreferences("server_url", ""));
    }
}
