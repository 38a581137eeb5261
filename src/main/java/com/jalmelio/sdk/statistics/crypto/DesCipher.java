/*
 * Encrypts a byte array with single DES in ECB mode with PKCS5 padding. It builds the secret key
 * from the caller's raw key bytes on every call and keeps no state between calls.
 */
package com.jalmelio.sdk.statistics.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCipher
{
    // Encrypts the data with DES (ECB, PKCS5 padding) using the given key bytes.
    public byte[] encrypt(byte[] data, byte[] keyBytes) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        SecureRandom random = new SecureRandom();
        // DESKeySpec takes the first 8 bytes of keyBytes as the key and throws InvalidKeyException
        // if fewer than 8 are given.
        DESKeySpec keySpec = new DESKeySpec(keyBytes);
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // Mode 1 is Cipher.ENCRYPT_MODE.
        cipher.init(1, secretKey, random);
        // Padding rounds the output up to the next multiple of 8, so a 13-byte input gives 16
        // bytes and a 16-byte input gives 24.
        return cipher.doFinal(data);
    }
}
