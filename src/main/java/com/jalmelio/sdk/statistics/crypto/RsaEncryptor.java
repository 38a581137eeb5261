/*
 * Encrypts a string with an RSA public key read from the "alc_public.pem" asset of the context
 * that SdkConfig holds. encrypt opens the asset, and readPemBody drops the lines that begin with a
 * dash and joins the rest. parsePublicKey then Base64-decodes that text into an X.509 key, and
 * encryptBytes runs RSA with PKCS#1 v1.5 padding. The key is read and parsed again on every call.
 */
package com.jalmelio.sdk.statistics.crypto;

import com.jalmelio.sdk.statistics.SdkConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaEncryptor
{
    public byte[] encrypt(String text) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        InputStream inputStream = SdkConfig.getContext().getResources().getAssets().open("alc_public.pem");
        PublicKey publicKey = parsePublicKey(readPemBody(inputStream));
        inputStream.close();
        // getBytes uses the platform default charset. PKCS#1 padding limits the input to the key
        // size in bytes minus 11, for example 245 bytes for a 2048-bit key, and longer text makes
        // doFinal throw IllegalBlockSizeException.
        return encryptBytes(text.getBytes(), publicKey);
    }

    private byte[] encryptBytes(byte[] data, PublicKey publicKey) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // Mode 1 is Cipher.ENCRYPT_MODE; no random source is passed, so the cipher uses its
        // default one for the padding bytes.
        cipher.init(1, publicKey);
        return cipher.doFinal(data);
    }

    private String readPemBody(InputStream inputStream) throws IOException
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder builder = new StringBuilder();
        for (String line = reader.readLine(); line != null; line = reader.readLine())
        {
            // skip the PEM header and footer lines
            if (line.charAt(0) == '-')
                continue;
            builder.append(line);
            // Each kept line is followed by a carriage return, so the returned text is the Base64
            // body lines joined by '\r' rather than one continuous string.
            builder.append('\r');
        }
        return builder.toString();
    }

    private PublicKey parsePublicKey(String pemBody) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeySpecException
    {
        byte[] keyBytes = Base64Coder.decode(pemBody);
        // The decoded bytes must be a DER SubjectPublicKeyInfo, as in a "BEGIN PUBLIC KEY" PEM
        // file; any other structure makes generatePublic throw InvalidKeySpecException.
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        return KeyFactory.getInstance("RSA").generatePublic(keySpec);
    }
}
