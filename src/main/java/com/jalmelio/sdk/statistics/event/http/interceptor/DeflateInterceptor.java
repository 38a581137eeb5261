/*
 * Compresses each outgoing request body in the java.util.zip deflate stream format before the
 * request goes on. It copies the body into a buffer, deflates it in 1 KB chunks into a byte array,
 * and proceeds with a rebuilt POST carrying the compressed bytes. In HttpClient it runs after the
 * encryption interceptor, so it compresses ciphertext.
 */
package com.jalmelio.sdk.statistics.event.http.interceptor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class DeflateInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Buffer buffer = new Buffer();
        request.body().writeTo(buffer);
        byte[] archivedBody = deflate(buffer.readByteArray());
        // newBuilder keeps the headers, while post replaces the method and body with the
        // compressed bytes.
        Response response = chain.proceed(request.newBuilder()
                .url(request.url())
                .post(RequestBody.create(MediaType.parse("application/octet-stream"),
                        archivedBody))
                .build());
        return response;
    }

    private byte[] deflate(byte[] source) throws IOException {
        ByteArrayInputStream in = new ByteArrayInputStream(source);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        copyDeflated(in, byteArrayOutputStream);
        byte[] deflated = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.flush();
        byteArrayOutputStream.close();
        in.close();
        return deflated;
    }

    @SuppressWarnings("Duplicates")
    private void copyDeflated(InputStream in, OutputStream out) throws IOException {
        DeflaterOutputStream dos = new DeflaterOutputStream(out);
        int readCount;
        byte buffer[] = new byte[1024];
        while ((readCount = in.read(buffer)) != -1) {
            dos.write(buffer, 0, readCount);
        }
        dos.flush();
        // Closing the deflater writes its final block; toByteArray in deflate sees complete output
        // only because this runs before it.
        dos.close();
    }

}
