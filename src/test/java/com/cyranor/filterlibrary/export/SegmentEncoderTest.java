/*
 * Checks which Lottie frame indexes a SegmentEncoder plans for a segment, given an effect config
 * read from JSON. frames() writes a minimal Lottie file and the custom config into a temporary
 * folder, builds the encoder for frames first..last and returns getFrameIndexes(). range() builds
 * the expected list to compare against.
 */
package com.cyranor.filterlibrary.export;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.cyranor.filterlibrary.export.layer.EffectConfig;
import com.cyranor.filterlibrary.lottie.render.EffectConfigParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SegmentEncoderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File write(String name, String text) throws IOException {
        File file = new File(tmp.getRoot(), name);
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        }
        return file;
    }

    /**
     * EffectConfigParser parses the custom JSON into the config before the encoder is built; only
     * the encoder's planned frame list is returned.
     */
    private List<Integer> frames(String customJson, int first, int last) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // 25 fps, frames 0..50: a time of t seconds is frame 25 * t.
        File lottie = write("data.json", "{\"v\":\"5.5.2\",\"fr\":25,\"ip\":0,\"op\":50,\"w\":100,\"h\":80,\"layers\":[]}");
        EffectConfig config = EffectConfigParser.loadEffectConfig(context, write("custom.json", customJson).getPath());
        SegmentEncoder encoder = new SegmentEncoder(context, config, 25, 0, first, last, 50,
                lottie.getPath(), new File(tmp.getRoot(), "out.mp4").getPath(), null);
        return encoder.getFrameIndexes();
    }

    /**
     * Adds each integer from..to inclusive, repeated times; range(10, 12, 2) gives 10, 10, 11, 11,
     * 12, 12.
     */
    private static List<Integer> range(int from, int to, int times) {
        List<Integer> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            for (int j = 0; j < times; j++) {
                list.add(i);
            }
        }
        return list;
    }

    @Test
    public void segmentRendersItsOwnFramesOnce() throws Exception {
        // Without effects, frames 20..34 each appear once, 15 entries.
        assertEquals(range(20, 34, 1), frames("{\"effects\":[]}", 20, 34));
    }

    @Test
    public void slowedSectionsRepeatFramesOnceEvenWhereTheyOverlap() throws Exception {
        // Slowed 0.4-0.8 s and 0.6-1.0 s (frames 10-20 and 15-25), each frame shown twice.
        List<Integer> expected = range(8, 9, 1);
        // Frames 15..20 lie in both sections yet still appear only twice, not four times; the full
        // list has 2 + 32 + 2 = 36 entries.
        expected.addAll(range(10, 25, 2));
        expected.addAll(range(26, 27, 1));
        assertEquals(expected, frames("{\"effects\":[{\"effectType\":\"slow_action\",\"resource\":\"0.4,0.8,0.6,1.0\",\"param1\":\"2\"}]}", 8, 27));
    }
}
