package com.jalmelio.sdk.statistics.model.net.interceptor;

import com.jalmelio.sdk.statistics.LogUtil;
import com.jalmelio.sdk.statistics.crypto.DesCipher;
import com.jalmelio.sdk.statistics.crypto.RsaEncryptor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Random;
import java.util.zip.DeflaterOutputStream;

import okhttp3.Protocol;
import okhttp3.aa;
import okhttp3.ab;
import okhttp3.t;
import okhttp3.u;
import okhttp3.y;
import okhttp3.z;

import okio.c;

public class EncryptingInterceptor implements t {

    private final static String TAG = "com.jalmelio.sdk.statistics.model.b.b.a";

    @Override
    public aa a(t.a chain) throws IOException {

        y request = chain.a();

        c requestBuffer = new c();
        request.d().a(requestBuffer);

        try {

            byte[] raw = requestBuffer.s();
            LogUtil.log(TAG, "intercept() raw: " + new String(raw));

            // 随机key
            String key = randomString(8);

            // 加密 & 压缩
            DesCipher cipher          = new DesCipher();
            byte[]    encryptedStream = cipher.encrypt(raw, key.getBytes());
            byte[]    compressedStream = compress(encryptedStream);


            RsaEncryptor rsaEncryptor  = new RsaEncryptor();
            byte[]       encryptedKey  = rsaEncryptor.encrypt(key);

            byte[]       finalStream     = concat(compressedStream, encryptedKey);


            // 返回新的response
            return chain.a(request
                    .e()
                    .a(request.a())
                    .a(z.a(u.a("application/octet-stream"), finalStream))
                    .c());

        } catch (Throwable e) {
            // Nothing
        }

        // 返回错误response
        return new aa.a()
                .a(400)
                .a(Protocol.HTTP_1_1)
                .a(request)
                .a(ab.a(u.a("application/octet-stream"), new byte[0]))
                .a();
    }

    // 加密后的key在前, 压缩数据在后
    private byte[] concat(byte[] compressedStream, byte[] encryptedKey) {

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
        deflate(in, out);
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
        while ((bytecount = in.read(buffer)) != -1) {
            defl.write(buffer, 0, bytecount);
        }
        defl.flush();
        defl.close();
    }
}
