/*
 * Renders an MV template package into an mp4 on a background thread and reports through a Handler.
 * buildVideo first parses the package's config, then picks a path by the first template item's
 * type: type 1 renders the item's video file with a mask through MediaEditor and EditRenderer,
 * type 2 hands the package to MagicGroupLoader, and other types start nothing and send no message.
 * Progress arrives as empty messages whose what is 0 to 99, and a message with what 100 ends the
 * render, carrying the output path in obj on success.
 */
package com.tools.videobuild;

import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.cyranor.filterlibrary.edit.MediaEditor;
import com.cyranor.filterlibrary.edit.VideoEditBuilder;
import com.cyranor.filterlibrary.edit.render.EditRenderer;
import com.cyranor.filterlibrary.export.SegmentEncoder;
import com.cyranor.filterlibrary.edit.offscreen.OffscreenVideo;
import com.cyranor.filterlibrary.glfilter.mv.bean.MaskType;
import com.cyranor.filterlibrary.glfilter.mv.bean.MVConfig;
import com.cyranor.filterlibrary.glfilter.mv.bean.MagicConfigItem;
import com.cyranor.filterlibrary.glfilter.resource.ResourceLoader;
import com.cyranor.utilslibrary.utils.FileUtils;
import com.cyranor.video.utils.MagicGroupLoader;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;

public class MvVideoBuilder {
    /**
     * Set from the render listener once the offscreen video exists; only written in this class.
     */
    OffscreenVideo offscreenVideo;
    MagicGroupLoader encoder;
    MVConfig config;
    MagicConfigItem currentEffect;
    String sourcePath;
    /**
     * Offset added to type 1 progress; it stays 0 here, so progress starts from 0.
     */
    int progressBase = 0;

    /**
     * Parse errors are only printed; on a fresh builder currentEffect then stays null, which
     * buildVideo treats as a failure.
     */
    private void loadConfig(String path){
        try {
            config = ResourceLoader.parseMvConfig(path);
            sourcePath = path;
            // A package without template items has nothing to render.
            currentEffect = config.dataList.isEmpty() ? null : (MagicConfigItem) config.dataList.get(0);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * handler must be non-null and receives its messages from a worker thread; path is the
     * template directory and the root for its files.
     */
    public void buildVideo(final Context context, final Handler handler, String path){

        loadConfig(path);
        // A template whose config can't be read ends the render as a failure.
        if (currentEffect == null) {
            Message failed = new Message();
            failed.what = 100;
            handler.sendMessage(failed);
            return;
        }

        // The branch is chosen by the first item's type only.
        if (currentEffect.type == 1) {
            new Thread(){
                @Override
                public void run() {
                    final EditRenderer mRenderer = new EditRenderer(context.getApplicationContext());
                    mRenderer.setMvEffect((MagicConfigItem) config.dataList.get(0), sourcePath);

                    // Maps the item's maskType string: mask-photo and mask-bg get their own types,
                    // and anything else, including null, uses the plain mask.
                    MaskType maskType = MaskType.mask;
                    if("mask-photo".equals(config.dataList.get(0).maskType)){
                        maskType = MaskType.mask_photo;
                    }else if("mask-bg".equals(config.dataList.get(0).maskType)){
                        maskType = MaskType.mask_bg;
                    }

                    String outputPath = FileUtils.getOutputPath(context, ".mp4");

                    // The template video sits at sourcePath/folder/videoFile.
                    File mvFile = new File(sourcePath + File.separator
                            + config.dataList.get(0).folder + File.separator + config.dataList.get(0).videoFile);
                    VideoEditBuilder editBuilder = MediaEditor.open(Uri.fromFile(mvFile))
                            .render(maskType, config.dataList.get(0).vertical)
                            .setRenderer(mRenderer);
                    editBuilder.save(outputPath, new OffscreenVideo.VideoRenderListener() {
                                @Override
                                public void onTimeUpdated(long timestamp, long progress) {
                                    mRenderer.getRenderer().getFilter().onTimeUpdate(timestamp, progress);
                                }

                                @Override
                                public void onRectChanged(RectF rect, int facing) {
                                    mRenderer.getRenderer().getFilter().onCropRotate(rect, facing);
                                }

                                @Override
                                public void onVideoSizeChanged(int width, int height, int rotation) {
                                    mRenderer.getRenderer().getFilter().onSizeChanged(width, height, rotation);
                                    // Example: width 50, totalFrames 200 and progressBase 0 give
                                    // 50/200*100 = 25.
                                    int progress = (int) ((float)width / ((MagicConfigItem) config.dataList.get(0)).totalFrames * (100 - progressBase) + progressBase);
                                    // 100 and above is the end of the render, which only the path message below reports.
                                    handler.sendEmptyMessage(Math.min(progress, 99));
                                }

                                @Override
                                public void onVideoRendered(OffscreenVideo offscreenVideo) {
                                    MvVideoBuilder.this.offscreenVideo = offscreenVideo;
                                }
                            });
                    Message message = new Message();
                    message.what = 100;
                    // Null when saving failed, which the handlers report as a failed render.
                    message.obj = editBuilder.getSavedPath();
                    handler.sendMessage(message);
                }
            }.start();
        } else if (currentEffect.type == 2) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The group loader gets the whole config plus the first item and writes to a
                    // fresh output path.
                    encoder = new MagicGroupLoader(context, currentEffect, config.config);
                    final String outputPath = FileUtils.getOutputPath(context, ".mp4");

                    encoder.load(sourcePath, outputPath, new SegmentEncoder.SegmentListener() {
                        @Override
                        public void onProgress(int index, float progress) {
                            // A fraction of 1.0 or more is not sent, leaving the end to
                            // onComplete. Example: 0.456 sends 45.
                            if(handler != null && progress < 1.0f){
                                handler.sendEmptyMessage((int)(progress*100));
                            }
                        }

                        // onError and onComplete both send the same completion message. onCancel
                        // sends nothing.
                        @Override
                        public void onError(int index) {
                            // No obj is set, so the handler sees a null path, as for a failed type
                            // 1 save.
                            Message message = new Message();
                            message.what = 100;
                            handler.sendMessage(message);
                        }

                        @Override
                        public void onComplete(int index) {
                            Message message = new Message();
                            message.what = 100;
                            message.obj = outputPath;
                            handler.sendMessage(message);
                        }

                        @Override
                        public void onCancel(int index) {

                        }
                    });
                }
            }).start();
        }
    }
}
