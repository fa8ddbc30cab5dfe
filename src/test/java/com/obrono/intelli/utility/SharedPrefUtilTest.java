package com.obrono.intelli.utility;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.obrono.intelli.enumerations.Enumeration.UserRegistrationStatus;
import com.myapp.base.utils.MySharedPreferences;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefUtilTest {

    /**
     * MySharedPreferences answers from its in-memory map once a key was read or written; a new
     * process starts without it. Dropping the instance makes the next read come from the store.
     */
    private static void forgetInMemoryPreferences() throws Exception {
        Field instance = MySharedPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void registrationStatusSurvivesANewRead() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the instance left by an earlier test belongs to that test's application
        forgetInMemoryPreferences();
        // read first, so the default is what sits in the in-memory map before the write
        assertEquals(UserRegistrationStatus.NotLoggedIn, SharedPrefUtil.getUserRegistrationStatus(context));

        SharedPrefUtil.setUserRegistrationStatus(context, UserRegistrationStatus.LoggedIn);
        forgetInMemoryPreferences();

        assertEquals(UserRegistrationStatus.LoggedIn, SharedPrefUtil.getUserRegistrationStatus(context));
    }
}
