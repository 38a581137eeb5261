/*
 * Decodes image bytes off the UI thread and sends the result to a Handler as a Message. run first
 * ensures the whole payload is in data, reading the stream fully if needed. decodeStream then
 * checks the first six bytes for a GIF header and decodes either a Movie (what 818) or a Bitmap
 * (what 819). Any Exception or Error is reported as what 820 with a text message. If both data and
 * the stream are null, run returns without sending anything.
 */
package com.jalvinex.ui.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageDecodeTask implements Runnable {

    Handler handler;
    byte[] data;
    InputStream inputStream;

    public ImageDecodeTask(Handler handler, byte[] data) {
        this.data = data;
        this.handler = handler;
    }

    public ImageDecodeTask(Handler handler, InputStream inputStream) {
        data = null;
        this.inputStream = inputStream;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            // A null data means the stream constructor was used, so the stream is drained into
            // memory once before decoding.
            if (data == null) {
                if (inputStream == null) {
                    return;
                } else {
                    data = readAllBytes(inputStream);
                }
            }
            decodeStream(new ByteArrayInputStream(data));
        } catch (Exception ex) {
            ex.printStackTrace();
            sendResult(820, "decode data exception");
        } catch (Error e) {
            e.printStackTrace();
            sendResult(820, "decode data error");
        }
    }

    /**
     * Copies the stream in 4 KB chunks until read returns -1. It does not close the given stream.
     */
    public byte[] readAllBytes(InputStream is) throws IOException {
        ByteArrayOutputStream buffer=new ByteArrayOutputStream();
        //创建存储数组
        byte[] by=new byte[4*1024];
        //每次读取的字节个数
        int len=0;
        //循环读取文件流
        while((len=is.read(by))!=-1){
            buffer.write(by,0,len);
        }
        buffer.flush();
        buffer.close();
        return buffer.toByteArray();
    }

    private void decodeStream(InputStream in) {
        String s = "";
        for (int i = 0; i < 6; i++) {
            s += (char) readByte(in);
        }
        if (s.startsWith("GIF")) {
            // Decoding uses the whole data array, not the header stream, so reading the header
            // does not shift the image start.
            Movie m = Movie.decodeByteArray(data,0,data.length);
            // A null decode result sends no message at all.
            if (m != null) {
                sendResult(818, m);
            }

        } else {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap != null) {
                sendResult(819, bitmap);
            }

        }
    }

    private void sendResult(int what, Object result) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = result;
        handler.sendMessage(msg);
    }

    private int readByte(InputStream in) {
        int tmp = 0;
        try {
            tmp = in.read();
        } catch (Exception e) {
        }
        return tmp;
    }

}
