/*
 * Encrypts and decrypts strings with a password-based AES key through one shared, lazily built
 * instance. The constructor reads a passphrase and an iteration count through AppUtil, then
 * iniInstane derives a key with AppConstants.SALT and initialises one encrypt and one decrypt
 * cipher. encrypt turns UTF-8 text into upper-case hex and decrypt reverses it; null and empty
 * strings pass through unchanged.
 */
package com.obrono.intelli.entities;

import android.content.Context;

import com.obrono.intelli.constants.AppConstants;
import com.obrono.intelli.utility.AppUtil;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public final class Wrapper {
	
	private static Wrapper instance;
	private String passphrase;
	private int iterationCount;
	/**
	 * Builds and initialises the instance on the first call only; later calls ignore the context
	 * and return the same object until resetInstance clears it.
	 */
	public synchronized static Wrapper getInstance(Context context){
		if(instance == null){
			instance = new Wrapper(context);
			instance.iniInstane();
		}
		return instance;
	}
	/**
	 * The context is unused; holders of the old instance keep its ciphers, and only the next
	 * getInstance reads the passphrase and count again.
	 */
	public synchronized static void resetInstance(Context context){
		instance = null;
	}
	private Wrapper(Context context){
		this.passphrase = AppUtil.sGetSS(context);
		this.iterationCount = AppUtil.nGetNN(context);
		
	}
	/**
	 * Both ciphers share one key and parameter spec, so text made by encrypt can be read back by decrypt.
	 * Any failure here becomes an IllegalStateException thrown from getInstance.
	 */
	private void iniInstane(){
		try{
			PBEKeySpec pbeKeySpec = new PBEKeySpec(this.passphrase.toCharArray(), AppConstants.SALT, this.iterationCount);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
			SecretKey key = keyFactory.generateSecret(pbeKeySpec);
			this.encryptCipher = Cipher.getInstance(key.getAlgorithm());
			this.decryptCipher = Cipher.getInstance(key.getAlgorithm());
			PBEParameterSpec pbeParamSpec = new PBEParameterSpec(AppConstants.SALT, this.iterationCount);
			this.encryptCipher.init(Cipher.ENCRYPT_MODE, key, pbeParamSpec);
			this.decryptCipher.init(Cipher.DECRYPT_MODE, key, pbeParamSpec);
		}catch (Exception e){
			throw new IllegalStateException("UnSupport YY ERROR : " + e.toString());
		}
	}
	
	
	
    private static final String CHARSET_NAME = "UTF-8";
    private static final String ALGORITHM = "PBEWITHSHA256AND128BITAES-CBC-BC";
    
	private static final String HEX_DIGITS = "0123456789ABCDEF";
    
	private Cipher encryptCipher;
	// Encrypts the text and returns it as upper-case hex
	public String encrypt(String message){
		
		// Each cipher is locked on its own object because a Cipher keeps state between calls;
		// doFinal returns it to its initialised state, so one object serves every call, and
		// encrypt and decrypt do not block each other.
		synchronized (this.encryptCipher){
			
			if ((message != null) && (message.length() > 0)) {
				try{
					final byte[] utf8EncodedData = message.getBytes(CHARSET_NAME);
					final byte[] encryptedData = this.encryptCipher.doFinal(utf8EncodedData);
					return toHex(encryptedData);
				} catch (Exception e) {
					throw new IllegalStateException("encrypt ERROR : " + e.toString());
				}

			}
			return message;
		}
	}
	private Cipher decryptCipher;
	// Decrypts hex text produced by encrypt
	public String decrypt(String message){
		
		synchronized (this.decryptCipher){
		
			if ((message!=null) && (message.length()>0 )) {
				try {
					final byte[] decryptedData = toByte(message);
					final byte[] utf8EncodedData = this.decryptCipher.doFinal(decryptedData);
					return new String(utf8EncodedData, CHARSET_NAME);
				} catch (Exception e) {
					throw new IllegalStateException("decrypt ERROR : "+ e.toString());
				}
			}
			// Null and empty input is returned unchanged, matching encrypt.
			return message;
		}
	}

	private static byte[] toByte(String hexString) {
        // Each pair of characters gives one byte: "0AFF" gives len 2, then 0A is 10 and FF is 255,
        // which byteValue turns into -1; an odd length drops the last character.
        int len = hexString.length()/2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2), 16).byteValue();
        return result;
	}

	private static String toHex(byte[] buf) {
		if (buf == null)
			return "";
        StringBuffer result = new StringBuffer(2*buf.length);
		for (int i = 0; i < buf.length; i++) {
			appendHex(result, buf[i]);
		}
		return result.toString();
	}
	private static void appendHex(StringBuffer sb, byte b) {
		// The mask is needed because b is sign-extended: for b = -1, b>>4 is still -1, and &0x0f
		// makes it 15, so both digits are F.
		sb.append(HEX_DIGITS.charAt((b>>4)&0x0f)).append(HEX_DIGITS.charAt(b&0x0f));
	}
}
