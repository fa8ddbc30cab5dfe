/*
 * Static helpers for closing resources, formatting exceptions as text and packing a string into a
 * self-contained encrypted hex blob. setData derives an AES key from a password, encrypts the text
 * in CBC mode, then appends the IV, the password and an eight-digit ciphertext length before
 * hex-encoding everything with toHex. getData reverses that layout: ToByte turns the hex back into
 * bytes, the trailing length locates the IV and password, and the same derivation rebuilds the key
 * for decryption.
 */
package com.myapp.base.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrono.intelli.base.R;

import java.io.Closeable;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.util.Arrays;
import java.util.Locale;
import java.util.Scanner;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class BaseUtils {

    /**
     * Lookup for toHex: indexes 0 to 15 map a nibble to its uppercase hex character.
     */
    protected final static char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Accepts null and swallows any exception thrown while closing, so it is safe to call from
     * finally blocks.
     */
    public static void closeRes(Closeable Res) {

        try {
            if (!(Res == null)) {

                if (Res instanceof Cursor) {
                    ((Cursor) Res).close();
                } else if (Res instanceof Scanner) {
                    ((Scanner) Res).close();
                } else if (Res instanceof SQLiteDatabase) {
                    ((SQLiteDatabase) Res).close();
                } else
                    Res.close();

            }


        } catch (Exception e) {
            // Nevermind
        }
    }


    /**
     * Used as the IV when setData is called with b true; AES-CBC needs a 16-byte IV, so this must
     * stay 16 bytes.
     */
    public static final String DataName = "45g65da37egf4sr2";
    /**
     * Salt for the key derivation in both directions; changing it makes earlier blobs
     * undecryptable.
     */
    public static final String DataIndex = "9f6sqb1h";
    public static final String Datatext = "AES/CBC/PKCS5Padding";

    public static String getData(Context context, String String) throws Exception {

        // Input must be hex produced by setData; an odd-length string makes ToByte read past the
        // end and throw.
        byte[] ByteArray = ToByte(String);
        byte[] sSize =
                Arrays.copyOfRange(ByteArray, ByteArray.length - 8, ByteArray.length);
        String Size = new String(sSize);
        // The last eight bytes hold the zero-padded ciphertext length; e.g. "00000032" gives 32,
        // so the ciphertext is bytes 0 to 31 and the IV starts at byte 32.
        int CodeLenght = Integer.parseInt(Size);
        //Get the IV stored after the encrypted text
        byte[] CodedkeyArray =
                Arrays.copyOfRange(ByteArray, CodeLenght, CodeLenght + 16);
        //Get the encrypted text
        byte[] EncodedTxtArray =
                Arrays.copyOfRange(ByteArray, 0, CodeLenght);

        // The password fills the bytes between the IV and the length suffix, so its length needs
        // no separate field.
        byte[] sPassword =
                Arrays.copyOfRange(ByteArray, CodeLenght + 16, ByteArray.length - 8);
        //Get the key according to the stored password and DataIndex
        SecretKeyFactory factory =
                SecretKeyFactory.getInstance(context.getString(R.string.text1));
        // Must match setData exactly: same salt, 3 iterations and a 128-bit key, or the derived
        // key differs and decryption fails.
        KeySpec spec = new PBEKeySpec(new String(sPassword).toCharArray(),
                DataIndex.getBytes(),
                3, 128);
        SecretKey tmp = factory.generateSecret(spec);
        SecretKeySpec skeyspec = new SecretKeySpec(tmp.getEncoded(), "AES");
        //Decrypting the text using the derived key and the stored IV
        Cipher cipher = Cipher.getInstance(Datatext);
        IvParameterSpec Iv = new IvParameterSpec(CodedkeyArray);
        cipher.init(Cipher.DECRYPT_MODE, skeyspec, Iv);
        byte[] EncodedArray = cipher.doFinal(EncodedTxtArray);

        String key_and_data_text = new String(EncodedArray, Charset.forName("UTF-8"));
        return key_and_data_text;
    }

    /**
     * With b true, the password and IV come from fixed values, so the same text gives the same
     * output; with b false, the password is the current time in milliseconds and the IV is random.
     * Any GeneralSecurityException yields an empty string.
     */
    public static String setData(Context Context, String key_and_data_text, Boolean b)
    {
        try {
            String Password;
            if(b==true)
                Password = Context.getString(R.string.text2);
            else
                Password = String.valueOf(System.currentTimeMillis());
            PBEKeySpec pbeKeySpec = new PBEKeySpec(Password.toCharArray(),
                    DataIndex.getBytes(), 3, 128);
            SecretKey Key;
// Generate secretkey using password_based_encryption
            SecretKeyFactory keyFactory =
                    SecretKeyFactory.getInstance(Context.getString(R.string.text1));
            Key = keyFactory.generateSecret(pbeKeySpec);
            SecretKeySpec myPBEKey = new
                    SecretKeySpec(Key.getEncoded(), "AES");
            byte[] EncryptedTxtByte, EntireByte;
            SecureRandom r = new SecureRandom();
            byte[] NewiVec;
            if (b==true)
            {
                NewiVec = DataName.getBytes();
            }
            else
            {
                // generateSeed(16) supplies exactly the 16 bytes that an AES-CBC IV needs.
                NewiVec = r.generateSeed(16);
            }
            //Encoding Our key_and_data_text using the derived key and NewiVec
            Cipher cipherText = Cipher.getInstance(Datatext);
            IvParameterSpec IvText = new IvParameterSpec(NewiVec);
            cipherText.init(Cipher.ENCRYPT_MODE, myPBEKey, IvText);
            EncryptedTxtByte =
            cipherText.doFinal(key_and_data_text.getBytes(Charset.forName("UTF-8")));
            // Layout: EncryptedTxt + NewiVec + Password + 8-digit EncryptedTxt length
            byte[] Psyze, Pss;
            Pss =
                    Password.getBytes(Charset.forName("UTF-8"));
            // Always eight digits for lengths up to 99999999, so getData can read a fixed-size
            // suffix; e.g. 48 becomes "00000048".
            Psyze =
                    (String.format(Locale.ENGLISH, "%08d",
                            (EncryptedTxtByte.length))).getBytes(); // we want int 00000001
            // Pass then Size
            EntireByte = new
                    byte[Psyze.length + EncryptedTxtByte.length + Pss.length +
                    NewiVec.length];
            // Each copy advances CurrentPos by the piece's length, so the pieces sit back to back
            // at the offsets getData computes.
            int CurrentPos;
            CurrentPos = 0;
            System.arraycopy(EncryptedTxtByte, 0, EntireByte, CurrentPos,
                    EncryptedTxtByte.length);
            CurrentPos += EncryptedTxtByte.length;
            System.arraycopy(NewiVec, 0, EntireByte, CurrentPos, NewiVec.length);
            CurrentPos += NewiVec.length;
            System.arraycopy(Pss, 0, EntireByte, CurrentPos, Pss.length);
            CurrentPos += Pss.length;
            System.arraycopy(Psyze, 0, EntireByte, CurrentPos, Psyze.length);

            return toHex(EntireByte);
        }
        catch(GeneralSecurityException e)
        {
            return "";
        }
    }
        public static String toHex(byte[] bytes) {
            char[] hexChars = new char[bytes.length * 2];
            int v;
            for (int j = 0; j < bytes.length; j++) {
                // Masking maps negative bytes to 0..255 so the shift gives a valid index; e.g. -1
                // becomes 255, split into 15 and 15, giving "FF".
                v = bytes[j] & 0xFF;
                hexChars[j * 2] = hexArray[v >>> 4];
                hexChars[j * 2 + 1] = hexArray[v & 0x0F];
            }
            return new String(hexChars);
        }

        /**
         * Inverse of toHex; it accepts either case, since Character.digit does, and a non-hex
         * character gives digit -1 and a wrong byte rather than an error.
         */
        private static byte[] ToByte(String String) {
            int len = String.length();
            byte[] data = new byte[len / 2];
            for (int i = 0; i < len; i += 2) {
                data[i / 2] = (byte) ((Character.digit(String.charAt(i), 16) << 4) +
                        Character.digit(String.charAt(i + 1), 16));
            }
            return data;
        }
    public static String getErrorMessage(Exception e) {
        String ErrorMessage = "";
        ErrorMessage = "@@ErrorMsg= " + e;
        ErrorMessage += " : ErrorStack=\n";
        try {
            StackTraceElement stack[] = e.getStackTrace();
            for (StackTraceElement s : stack) {
                ErrorMessage += s.toString();
            }
        } catch (Exception ee) {

        }
        return ErrorMessage;
    }

    /**
     * Same format for a message and frames captured elsewhere; a null stack is caught and leaves
     * only the header.
     */
    public static String getErrorMessage(String e, StackTraceElement[] stack) {
        String ErrorMessage = "";
        ErrorMessage = "@@ErrorMsg= " + e;
        ErrorMessage += " : ErrorStack=\n";
        try {
            for (StackTraceElement s : stack) {
                ErrorMessage += s.toString();
            }
        } catch (Exception ee) {

        }
        return ErrorMessage;
    }

}
