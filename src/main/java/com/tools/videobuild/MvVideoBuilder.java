package com.tools.videobuild;

import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.cyranor.filterlibrary.edit.render.d;
import com.cyranor.filterlibrary.edit.offscreen.OffscreenVideo;
import com.cyranor.filterlibrary.glfilter.mv.bean.MaskType;
import com.cyranor.filterlibrary.glfilter.mv.bean.c;
import com.cyranor.filterlibrary.glfilter.mv.bean.h;
import com.cyranor.utilslibrary.utils.FileUtils;
import com.cyranor.video.utils.b;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;

public class MvVideoBuilder {
    OffscreenVideo offscreenVideo;
    b encoder;
    c config;
    h currentEffect;
    String sourcePath;
    int progressBase = 0;

    /**
     * On IOException or JSONException the stack trace is printed, and the fields keep their prior
     * values, null on first use. An empty list throws from get(0), outside the catch.
     */
    private void loadConfig(String path){
        try {
            config = com.cyranor.filterlibrary.glfilter.resource.h.b(path);
            sourcePath = path;
            currentEffect = (h) config.b.get(0);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void buildVideo(final Context context, final Handler handler, String path){

        loadConfig(path);

        // Value 1 renders on a new thread, and value 2 encodes on one. Any other value starts
        // nothing and sends no message.
        if (currentEffect.c == 1) {
            new Thread(){
                @Override
                public void run() {
                    final d mRenderer = new d(context.getApplicationContext());
                    mRenderer.a((h) config.b.get(0), sourcePath);

                    MaskType maskType = MaskType.mask;
                    if("mask-photo".equals(config.b.get(0).o)){
                        maskType = MaskType.mask_photo;
                    }else if("mask-bg".equals(config.b.get(0).o)){
                        maskType = MaskType.mask_bg;
                    }

                    // Both branches send what=100 with the output path in obj as the final
                    // message. Progress messages use the progress number as what.
                    String outputPath = FileUtils.getOutputPath(context, ".mp4");

                    File mvFile = new File(sourcePath + File.separator
                            + config.b.get(0).a + File.separator + config.b.get(0).l);
                    com.cyranor.filterlibrary.edit.a_2.a(Uri.fromFile(mvFile))
                            .a(maskType, config.b.get(0).p)
                            .b(mRenderer)
                            .a(outputPath, new OffscreenVideo.a() {
                                @Override
                                public void a(long timestamp, long progress) {
                                    mRenderer.h_().c().a(timestamp, progress);
                                }

                                @Override
                                public void a(RectF rect, int facing) {
                                    mRenderer.h_().c().a(rect, facing);
                                }

                                @Override
                                public void a(int width, int height, int rotation) {
                                    mRenderer.h_().c().a(width, height, rotation);
                                    // Example: progressBase 0, u 200, width 50 gives 50/200*100 =
                                    // 25.
                                    int progress = (int) ((float)width / ((h) config.b.get(0)).u * (100 - progressBase) + progressBase);
                                    handler.sendEmptyMessage(progress);
                                }

                                @Override
                                public void a(OffscreenVideo offscreenVideo) {
                                    MvVideoBuilder.this.offscreenVideo = offscreenVideo;
                                }
                            });
                    // This is sent after the chain call returns.
                    Message message = new Message();
                    message.what = 100;
                    message.obj = outputPath;
                    handler.sendMessage(message);
                }
            }.start();
        } else if (currentEffect.c == 2) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    encoder = new b(context, currentEffect, config.c);
                    final String outputPath = FileUtils.getOutputPath(context, ".mp4");

                    encoder.a(sourcePath, outputPath, new com.cyranor.filterlibrary.e.b_2.a() {
                        @Override
                        public void a(int index, float progress) {
                            // Progress below 1.0 keeps what at 0..99 and never reaches 100, the
                            // completion code.
                            if(handler != null && progress < 1.0f){
                                handler.sendEmptyMessage((int)(progress*100));
                            }
                        }

                        // a(int) and c(int) both send the same completion message. b(int) sends
                        // nothing.
                        @Override
                        public void a(int index) {
                            Message message = new Message();
                            message.what = 100;
                            message.obj = outputPath;
                            handler.sendMessage(message);
                        }

                        @Override
                        public void c(int index) {
                            Message message = new Message();
                            message.what = 100;
                            message.obj = outputPath;
                            handler.sendMessage(message);
                        }

                        @Override
                        public void b(int index) {

                        }
                    });
                }
            }).start();
        }
    }
}
