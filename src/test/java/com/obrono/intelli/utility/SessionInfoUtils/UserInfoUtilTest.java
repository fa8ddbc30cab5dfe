package com.obrono.intelli.utility.SessionInfoUtils;

import static org.junit.Assert.assertEquals;

import com.obrono.intelli.utility.AppUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserInfoUtilTest {

    private static final String EMAIL = "user@example.com";
    private static final String PASSWORD = "pässword 1";
    private static final String TIME_STAMP = "133000000000000000";

    @Test
    public void encryptedPasswordIsAppUtilsDerivation() throws Exception {
        String expected = AppUtil.sGetUserPassword(EMAIL, PASSWORD, TIME_STAMP);

        // HMAC-SHA1 over email + "\n" + timestamp, keyed by Base64(SHA-256(password))
        String key = Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("SHA-256").digest(PASSWORD.getBytes(StandardCharsets.UTF_8)));
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String independent = Base64.getEncoder().encodeToString(
                mac.doFinal((EMAIL + "\n" + TIME_STAMP).getBytes(StandardCharsets.UTF_8)));
        assertEquals(independent, expected);
    }
}
