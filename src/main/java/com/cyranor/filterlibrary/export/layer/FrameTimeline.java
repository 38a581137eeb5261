/*
 * Describes frame repetition rather than drawing: render adds nothing, and the item holds segments
 * parsed from text, which computeFrames uses to expand a frame range, repeating frames that fall
 * inside any segment.
 */
package com.cyranor.filterlibrary.export.layer;

import com.cyranor.filterlibrary.export.SegmentEncoder;
import com.cyranor.filterlibrary.lottie.render.LottieRenderView;

import java.util.ArrayList;
import java.util.List;

public class FrameTimeline extends EffectItem {

    // 线段区间
    public List<Segment> segments = new ArrayList<>();

    /**
     * startX, truncated, is the repeat count. The range startIndex..count is inclusive. Example:
     * one segment mapping to 2..3, startX 2, startIndex 0, count 4 gives 0,1,2,2,3,3,4. A count of
     * 0 drops frames inside the segments; a frame inside several segments repeats once.
     */
    public List<Integer> computeFrames(SegmentEncoder encoder, int startIndex, int count) {
        int innerCount = (int) startX;
        List<Integer> frames = new ArrayList<>();
        for (int i = startIndex; i <= count; i++) {
            int repeat = 1;
            for (Segment item : segments) {
                // Segment bounds are converted to frame indices by the encoder again for every
                // frame and compared inclusively.
                int start = encoder.calcWidth(item.start);
                int end = encoder.calcWidth(item.end);
                if (i >= start && i <= end) {
                    repeat = innerCount;
                    break;
                }
            }
            for (int j = 0; j < repeat; j++) {
                frames.add(i);
            }
        }
        return frames;
    }

    /**
     * Reads comma-separated start,end pairs and appends them to any existing segments. Example:
     * "1,2.5,4,6" gives two segments, and with five values the last one is ignored. A value that
     * is not a number throws NumberFormatException.
     */
    public void parseSegments(String segText) {
        String[] items = segText.split(",");
        int count = items.length / 2;
        for (int i = 0; i < count; i++) {
            Segment segment = new Segment();
            int index = i * 2;
            float start = Float.parseFloat(items[index]);
            float end = Float.parseFloat(items[index + 1]);
            segment.start = start;
            segment.end = end;
            segments.add(segment);
        }
    }

    @Override
    public void render(LottieRenderView renderView, float x, float y, int index) {
    }

    public static class Segment {
        public float start;
        public float end;
    }
}
