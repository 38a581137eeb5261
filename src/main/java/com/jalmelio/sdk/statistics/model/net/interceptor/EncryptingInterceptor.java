/*
 * Rewrites the body of each request passing through it before sending. The plaintext is encrypted
 * by DesCipher with a fresh random 8-character key, and the ciphertext is deflate-compressed. The
 * key itself is encrypted by RsaEncryptor and placed in front of the compressed data. The result
 * is posted as application/octet-stream to the same URL, so the request leaves as a POST whatever
 * its original method was.
 */
package com.jalmelio.sdk.statistics.model.net.interceptor;

import com.jalmelio.sdk.statistics.LogUtil;
import com.jalmelio.sdk.statistics.crypto.DesCipher;
import com.jalmelio.sdk.statistics.crypto.RsaEncryptor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Random;
import java.util.zip.DeflaterOutputStream;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class EncryptingInterceptor implements Interceptor {

    private final static String TAG =
            "com.jalmelio.sdk.statistics.model.net.interceptor.EncryptingInterceptor";

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        Request request = chain.request();

        Buffer requestBuffer = new Buffer();
        // Copies the original body into an in-memory buffer so that its bytes can be read out
        // whole.
        request.body().writeTo(requestBuffer);

        try {

            byte[] raw = requestBuffer.readByteArray();
            LogUtil.log(TAG, "intercept() raw: " + new String(raw));

            // 随机key
            String key = randomString(8);

            // 加密 & 压缩
            DesCipher cipher          = new DesCipher();
            // The key characters all come from an ASCII alphabet, so getBytes turns the
            // 8-character key into exactly 8 bytes.
            byte[]    encryptedStream = cipher.encrypt(raw, key.getBytes());
            // Compression runs on the ciphertext, after encryption, not on the plaintext.
            byte[]    compressedStream = compress(encryptedStream);


            RsaEncryptor rsaEncryptor  = new RsaEncryptor();
            // Only the short key goes through RsaEncryptor; the bulk data is covered by the
            // symmetric key.
            byte[]       encryptedKey  = rsaEncryptor.encrypt(key);

            byte[]       finalStream     = concat(compressedStream, encryptedKey);


            // 返回新的response
            return chain.proceed(request
                    .newBuilder()
                    .url(request.url())
                    .post(RequestBody.create(MediaType.parse("application/octet-stream"), finalStream))
                    .build());

        } catch (GeneralSecurityException e) {
            // Either cipher can throw a GeneralSecurityException, and it is rethrown as an
            // IOException, the only checked type intercept may throw. The call then fails instead
            // of going out unencrypted.
            throw new IOException("Failed to encrypt request body", e);
        }
    }

    // 加密后的key在前, 压缩数据在后
    private byte[] concat(byte[] compressedStream, byte[] encryptedKey) {

        // Example: a 128-byte encrypted key and 300 compressed bytes give 428 bytes, with the
        // compressed data starting at index 128.
        byte[] finalStream = new byte[compressedStream.length + encryptedKey.length];

        for (int i = 0; i < encryptedKey.length; ++i) {
            finalStream[i] = encryptedKey[i];
        }

        for (int j = 0; j < compressedStream.length; ++j) {
            finalStream[encryptedKey.length + j] = compressedStream[j];
        }

        return finalStream;

    }

    private String randomString(int length) {
        String str     = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random  = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < length; i++){
            // SecureRandom picks each character uniformly from the 36 symbols, so an 8-character
            // key has 36^8, about 2.8 trillion, possible values.
            int number = random.nextInt(str.length());
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }

    //
    // Compress
    //

    private byte[] compress(byte[] unCompressedByte) throws IOException{
        ByteArrayInputStream  in  = new ByteArrayInputStream(unCompressedByte);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // DeflaterOutputStream with its default Deflater writes zlib-wrapped deflate data.
        deflate(in, out);
        // The bytes are taken only after deflate has closed its stream, so the compressed output
        // already includes the trailer.
        byte[] compressed = out.toByteArray();
        out.flush();
        out.close();
        in.close();
        return compressed;
    }

    private void deflate(InputStream in, OutputStream out) throws IOException
    {
        DeflaterOutputStream defl = new DeflaterOutputStream(out);
        byte[] buffer = new byte[1024];

        int bytecount;
        // Copies the input in 1024-byte chunks until read returns -1 at the end of the input.
        while ((bytecount = in.read(buffer)) != -1) {
            defl.write(buffer, 0, bytecount);
        }
        defl.flush();
        // close finishes the deflate stream, writing any pending output and the trailer, and also
        // closes out. Without it, the compressed bytes would be cut short.
        defl.close();
    }
}
