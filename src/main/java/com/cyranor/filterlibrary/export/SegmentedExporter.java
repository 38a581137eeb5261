/*
 * Exports a Lottie effect to one MP4 by splitting its frames across several SegmentEncoder
 * instances that render on parallel threads. export() reads the frame rate and out point from the
 * Lottie JSON at inputPath and splits the frame range into consecutive segments, giving any
 * remainder to the last one. Each encoder gets a frame offset equal to the frames before it so
 * timestamps continue, and is then started. Each encoder's progress is weighted into one overall
 * value, and errors and cancels are forwarded as they arrive. Once every segment has completed,
 * VideoCombiner joins the temporary files and they are deleted. With one segment the encoder
 * writes straight to outputPath and nothing is combined.
 */
package com.cyranor.filterlibrary.export;

import android.content.Context;
import android.util.Log;

import com.cyranor.filterlibrary.lottie.render.ForkedLottieState;
import com.cyranor.filterlibrary.export.layer.EffectConfig;
import com.cyranor.filterlibrary.glfilter.mv.bean.MagicNodeGroup;
import com.cyranor.filterlibrary.multimedia.VideoCombiner;
import com.cyranor.utilslibrary.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 分段导出的类；
 */
public class SegmentedExporter {

    private String inputPath;
    private String outputPath;
    private Context context;
    private SegmentEncoder[] segments; // 每段一个渲染线程
    /**
     * Each segment's share of the total progress, already multiplied by 1/segmentCount, so their
     * sum is the overall progress.
     */
    private float[] segmentWeights;
    /**
     * Output file of each segment by index: outputPath itself for a single segment, otherwise
     * temporary .mp4 files that are merged and then deleted.
     */
    private List<String> segmentPaths;
    private SegmentEncoder.SegmentListener listener; // 导出进度回调

    /**
     * Accumulated in segment order as encoders are created, and not reset between export calls.
     */
    int frameOffset = 0; // 帧偏移量
    /**
     * null means the segment has not completed yet; it is only read and written inside the lock in
     * onComplete.
     */
    Boolean[] segmentFinished;
    // 多线程渲染，分段数，默认两段
    public static int segmentCount = 2;


    EffectConfig source;

    /**
     * Sizes all per-segment arrays from segmentCount; no encoder exists until export() runs.
     */
    public SegmentedExporter(int segmentCount,Context context, EffectConfig source, String inputPath, String outputPath,
                             SegmentEncoder.SegmentListener listener) {
        this.segmentCount = segmentCount;
        this.context = context;
        this.inputPath = inputPath;
        this.outputPath = outputPath;
        this.segments = new SegmentEncoder[segmentCount];
        this.segmentWeights = new float[segmentCount];
        this.segmentPaths = new ArrayList<>();
        segmentFinished = new Boolean[segmentCount];
        this.listener = listener;

        this.source = source;

    }

    /**
     * Before export() the array holds only nulls and nothing happens. Afterwards each encoder
     * reports its own onCancel, so the outer listener can receive one onCancel per segment.
     */
    public void cancel() {
        for (int i = 0; i < segments.length; i++) {
            SegmentEncoder segment = segments[i];
            if (segment != null) {
                segment.cancel();
            }
        }
    }

    /**
     * Runs on the calling thread up to starting the encoders; all later callbacks arrive on the
     * encoders' render threads.
     */
    public void export(Map<String, MagicNodeGroup.MagicNode> nodeList) {
        // Set back to false once every segment has finished, or on error or cancel.
        ForkedLottieState.exporting = true;
        int segmentCount = segments.length;
        // A single segment renders directly into the final file, so nothing needs combining.
        if (segmentCount == 1) {
            segmentPaths.add(outputPath);
        } else {
            for (int i = 0; i < segmentCount; i++) {
                segmentPaths.add(FileUtils.createTempFilePath(context, ".mp4", i));
            }
        }

            // 这里根据绝对路径读取Lottie 文件，转成json格式，读出帧率与结束帧
            FileInputStream is = null;
            try {
                is = new FileInputStream(inputPath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // If the input cannot be opened, the exporting flag is cleared and error 0 is reported
            // before any encoder exists.
            if (is == null) {
                ForkedLottieState.exporting = false;
                if (listener != null) {
                    listener.onError(0);
                }
                return;
            }

            int frameRate;
            int outPoint;
            try {
                // Reads the Lottie keys fr (frame rate) and op (out point) and keeps the defaults
                // above when a key is absent. This String named source shadows the EffectConfig
                // field only inside this try; the encoders below get the field.
                String source = FileUtils.readString(is);
                JSONObject json = new JSONObject(source);
                frameRate = 25;
                if (json.has("fr")) {
                    frameRate = json.getInt("fr");
                }
                // 结束帧
                outPoint = 377;
                if (json.has("op")) {
                    outPoint = json.getInt("op");
                }
            } catch (Exception e) {
                e.printStackTrace();
                ForkedLottieState.exporting = false;
                if (listener != null) {
                    listener.onError(0);
                }
                return;
            }

                int totalFrames = 0;
                int segmentFrames = 0;
                int remainFrames = 0;
                int endFrame = 0;
                boolean firstRun = true;
                for (int i = 0; i < segmentCount; i++) {
                    int startFrame = 0; // 开始帧
                    // The split is computed once, on the first pass of the loop.
                    if (firstRun) {
                        // Lottie 总帧数
                        totalFrames = (int) (frameRate * (outPoint / (float) frameRate));
                        // totalFrames is frameRate times op/frameRate, which comes back to about
                        // op. For example, 377 frames in 2 segments gives remainFrames 1 and
                        // segmentFrames 376 / 2 = 188.
                        segmentFrames = totalFrames / segmentCount;
                        if (totalFrames % segmentCount != 0) {
                            // 除不尽的多余帧数，最后交给最后一个渲染线程
                            remainFrames = totalFrames % segmentCount;
                            int frameFixed = totalFrames - remainFrames;
                            segmentFrames = frameFixed / segmentCount;
                        }
                        firstRun = false;
                    }
                    // A single segment covers frames 0 to totalFrames - 1.
                    if (segmentCount == 1) {
                        endFrame = totalFrames - 1;
                        startFrame = 0;
                    } else {
                            // With 377 frames and 2 segments, segment 0 covers 0 to 187, and the
                            // last covers 188 to min(188 + 188 - 1 + 1, 376) = 376.
                            if (i == segmentCount - 1) {
                                // 最后一个渲染线程，把多余的帧数都加给它
                                startFrame = i * segmentFrames;
                                // 结束帧：起始帧 + 每段帧数 + 多余帧数，取与总帧最小的
                                endFrame = Math.min(startFrame + segmentFrames - 1 + remainFrames, totalFrames - 1);
                            } else {
                                startFrame = i * segmentFrames;
                                endFrame = startFrame + segmentFrames - 1;
                            }
                    }
                    Log.d("--xff---","pos="+i +",startFrame="+ startFrame +",endFrame="+endFrame);

                    // i is passed as listenerIndex, so pos in the callbacks below is this
                    // segment's slot in segmentWeights and segmentFinished.
                    SegmentEncoder segment = new SegmentEncoder(context, source, frameRate, i, startFrame, endFrame,totalFrames,
                            inputPath, segmentPaths.get(i), new SegmentEncoder.SegmentListener() {
                        @Override
                        public void onProgress(int pos, float progress) {
                                // 每段按 1/segmentCount 的权重汇总总进度，此方法运行在子线程中
                                float weight = 1/(float) segmentCount;
                                // With 2 segments at progress 0.5 and 1.0, the overall value is
                                // 0.25 + 0.5 = 0.75.
                                segmentWeights[pos] = weight * progress;
                                float prog1  = 0;
                                for (int i1 = 0; i1 < segmentCount; i1++) {
                                    prog1+=  segmentWeights[i1];
                                }

                                if(listener!=null){
                                    // Overall progress is always reported with position 0.
                                    listener.onProgress(0,prog1);
                                }
                        }

                        @Override
                        public void onError(int error) {
                            // One failing segment reports onError(0) for the whole export, while
                            // the other segments keep rendering.
                            ForkedLottieState.exporting = false;
                            if (listener != null) {
                                listener.onError(0);
                            }
                        }

                        @Override
                        public void onCancel(int error) {
                            ForkedLottieState.exporting = false;
                            if (listener != null) {
                                listener.onCancel(0);
                            }
                        }

                        @Override
                        public void onComplete(int pos) {
                            // 所有分段都完成后，才执行合并视频
                            boolean finish = true;
                            // Marking and checking under one lock means only the last segment to
                            // complete sees every flag set, so combining starts once.
                            synchronized (SegmentedExporter.this) {
                            segmentFinished[pos] = true;  // 对多线程特效渲染判断的标志位
                            for (int i = 0; i < segmentCount; i++) {
                                // 遍历列表，只要有一项未完成，就不算结束
                                if (segmentFinished[i] == null || !segmentFinished[i]) {
                                    finish = false;
                                    break;
                                }
                            }
                            }
                            if (finish && listener != null) {
                                //下面是只有单个线程时
                                if (segmentCount == 1) {
                                    listener.onComplete(0);
                                    //下面是多线程  开始combine mp4
                                } else {

                                    // Merges the temporary files into outputPath; its finish
                                    // callback chooses between onComplete and onError.
                                    new VideoCombiner(segmentPaths, outputPath, new VideoCombiner.CombineListener() {
                                        @Override
                                        public void onCombineProgress(int process, int total) {

                                        }

                                        @Override
                                        public void onCombineFinished(boolean success) {
                                            if (success) {
                                                for (String path : segmentPaths) {  // 合并后，删除缓存文件
                                                    File segment = new File(path);
                                                    if (segment.exists()) {
                                                        segment.delete();
                                                    }
                                                }
                                                listener.onComplete(0);

                                            } else {
                                                // On failure the temporary segment files are left in
                                                // place.
                                                listener.onError(0);
                                            }
                                        }

                                        @Override
                                        public void onCombineStart() {

                                        }
                                    }).combineVideo();
                                }

                                // Cleared once combineVideo() has returned, on both the
                                // single-segment and the multi-segment path.
                                ForkedLottieState.exporting = false;
                            }
                        }
                    });

                    // The offset is the frame count of all earlier segments, taken from each
                    // encoder's computed frame list rather than from its start and end numbers.
                    segment.setFrameOffset(frameOffset);
                    frameOffset += segment.getFrameIndexes().size();
                    Log.d("--xff---","pos="+i +","+frameOffset);
                    segments[i] = segment;
                    segment.setNodeList(nodeList);
                    // Each encoder starts right after it is created, so earlier segments may
                    // already be rendering while later ones are built.
                    segment.startAsync();
                }

    }

    /**
     * Exports with no node map; each drawer then receives null from setNodeList.
     */
    public void start() {
        export(null);
    }

}
