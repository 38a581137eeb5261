/*
 * Encrypts each outgoing request body before it is sent. The body is read into a buffer and
 * encrypted with DesCipher using the key from AppInfo.getXorKey. The leading bytes of the
 * ciphertext are then XORed with that same key, and the request proceeds as a POST carrying the
 * result.
 */
package com.jalmelio.sdk.statistics.event.http.interceptor;

import com.jalmelio.sdk.statistics.AppInfo;
import com.jalmelio.sdk.statistics.crypto.DesCipher;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

public class XorEncryptInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Buffer buffer = new Buffer();
        request.body().writeTo(buffer);

        try {
            byte[] encryptedBody = encryptBody(buffer.readByteArray());
            // chain.proceed hands the encrypted body to the next interceptor, which in HttpClient
            // is the deflate step.
            Response response = chain.proceed(request.newBuilder().url(request.url())
                    .post(RequestBody.create(MediaType.parse("application/octet-stream"), encryptedBody))
                    .build());
            return response;
        } catch (GeneralSecurityException t) {
            // Encryption failures are reported as an IOException carrying the cause
            throw new IOException("Failed to encrypt request body", t);
        }
    }

    private byte[] encryptBody(byte[] original) throws InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        AppInfo appInfo = new AppInfo();
        byte[] xorKey = appInfo.getXorKey();
        DesCipher des = new DesCipher();
        byte[] encrypted = des.encrypt(original, xorKey);
        return xor(encrypted, xorKey);
    }

    /**
     * XORs in place and returns the same array, covering only min(data, key) bytes. A 16-byte
     * ciphertext with an 8-byte key changes bytes 0 to 7 and leaves 8 to 15 as they were, and an
     * empty key leaves the data unchanged.
     */
    private byte[] xor(byte[] data, byte[] key) {
        byte[] xor = data;
        int keyIndex;
        int len = Math.min(data.length, key.length);
        for (keyIndex = 0; keyIndex < len; keyIndex++) {
            xor[keyIndex] ^= key[keyIndex];
        }
        return xor;
    }

}
