/*
 * Covers two checks on session helpers. The first shows that AppUtil.sGetUserPassword equals an
 * HMAC-SHA1 built here with the JDK alone. The second shows that unset settings give fallback
 * values, so no null is joined into a web address or returned for an unset flag. That test first
 * resets the MySharedPreferences singleton by reflection, so it reads the current test's
 * application.
 */
package com.obrono.intelli.utility.SessionInfoUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.myapp.base.utils.MySharedPreferences;

import com.obrono.intelli.utility.AppUtil;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserInfoUtilTest {

    private static final String EMAIL = "user@example.com";
    /**
     * A non-ASCII letter and a space make the result depend on the password being encoded as
     * UTF-8.
     */
    private static final String PASSWORD = "pässword 1";
    private static final String TIME_STAMP = "133000000000000000";

    @Test
    public void encryptedPasswordIsAppUtilsDerivation() throws Exception {
        String expected = AppUtil.sGetUserPassword(EMAIL, PASSWORD, TIME_STAMP);

        // HMAC-SHA1 over email + "\n" + timestamp, keyed by Base64(SHA-256(password))
        String key = Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("SHA-256").digest(PASSWORD.getBytes(StandardCharsets.UTF_8)));
        // The key is the UTF-8 bytes of the Base64 text, not the raw digest, so the 32-byte
        // SHA-256 digest becomes a 44-byte key.
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String independent = Base64.getEncoder().encodeToString(
                mac.doFinal((EMAIL + "\n" + TIME_STAMP).getBytes(StandardCharsets.UTF_8)));
        assertEquals(independent, expected);
    }

    @Test
    public void unsetSettingsGiveEachCallerItsOwnDefault() throws Exception {
        // Clearing the private static field lets getInstance below build a fresh instance on this
        // test's application instead of reusing one from an earlier test.
        Field instance = MySharedPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Context app = RuntimeEnvironment.getApplication();

        // Before the account's sign-in link is known, web pages go to the server's own address.
        assertNull(new AccountInfoUtil(app).getSigninLink());
        // Joining a null sign-in link into a string would start it with the text null, so this
        // check shows a fallback address is used.
        assertFalse(AppUtil.getServerDomainforWebURLs(app).startsWith("null"));

        MySharedPreferences preferences = MySharedPreferences.getInstance(app);
        // Nothing ever stores this key, so the caller's default of false comes back.
        assertFalse(preferences.GetBooleanPreferences("never set", false));
        assertTrue("a first caller's default was kept as the stored value", preferences.GetBooleanPreferences("never set", true));
    }
}
