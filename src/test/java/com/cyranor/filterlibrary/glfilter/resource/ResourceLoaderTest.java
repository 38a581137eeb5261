/*
 * Robolectric tests for ResourceLoader reading template and resource folders from disk. Each test
 * writes a folder holding a file named json, and sometimes a custom.json under the item's dirName
 * and lottie folder, then checks the parsed beans field by field. The tests cover MV template
 * configs with their effect layers, a template with no effect file, animation resources and node
 * lists. They also cover the exceptions raised for a missing or truncated description.
 */
package com.cyranor.filterlibrary.glfilter.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyranor.filterlibrary.export.layer.EffectConfig;
import com.cyranor.filterlibrary.export.layer.FilterItem;
import com.cyranor.filterlibrary.export.layer.FrameTimeline;
import com.cyranor.filterlibrary.export.layer.ShaderEffectConfig;
import com.cyranor.filterlibrary.export.layer.StickerEffectConfig;
import com.cyranor.filterlibrary.export.layer.VideoEffectConfig;
import com.cyranor.filterlibrary.glfilter.dynamiccolor.AnimationResource;
import com.cyranor.filterlibrary.glfilter.mv.bean.MVConfig;
import com.cyranor.filterlibrary.glfilter.mv.bean.MagicConfigItem;
import com.cyranor.filterlibrary.glfilter.mv.bean.MagicNodeList;

import org.json.JSONException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourceLoaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Creates missing parent folders first, so nested paths such as t/lottie/custom.json can be
     * written.
     */
    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        }
    }

    @Test
    public void templateFolderGivesItsItemsChoicesAndLottieEffects() throws Exception {
        File dir = tmp.newFolder("mode1");
        // The template description holds one data item, whose dirName t points at the effect
        // folder written below, and one blend item.
        write(new File(dir, "json"), "{\"dataList\":[{\"type\":2,\"dirName\":\"t\",\"folder\":\"f\",\"videoFile\":\"a.mp4\","
                + "\"maskType\":\"mask-bg\",\"vertical\":true,\"totalFrames\":90,\"version\":3,"
                + "\"groups\":[{\"name\":\"g\",\"nodes\":[{\"text\":\"n1\",\"left\":4}]}]}],"
                + "\"items\":[{\"name\":\"blue\",\"blendColor\":\"#0000ff\",\"blendMode\":2}]}");
        // Six effects, one of each known type plus an unknown one; the unknown type must be
        // dropped and the rest kept in file order.
        write(new File(dir, "t/lottie/custom.json"), "{\"version\":2,\"effects\":["
                + "{\"effectType\":\"color_filter\",\"resource\":\"warm.zip\",\"index\":1,\"start\":\"1.5\",\"end\":\"3\",\"param1\":\"0.2\",\"param2\":\"0.4\"},"
                + "{\"effectType\":\"dynamic_sticker_filter\",\"resource\":\"star.zip\",\"param1\":\"0.5\"},"
                + "{\"effectType\":\"slow_action\",\"resource\":\"0.4,0.8,1.2\",\"param1\":\"2\"},"
                + "{\"effectType\":\"overlay_mp4_add\",\"resource\":\"over.mp4\",\"vertex\":\"v.glsl\",\"fragment\":\"f.glsl\",\"width\":720,\"param1\":\"0.1\"},"
                + "{\"effectType\":\"bg_mp4\",\"resource\":\"bg.mp4\"},"
                + "{\"effectType\":\"unknown\"}]}");

        MVConfig config = ResourceLoader.loadMvConfig(dir.getPath());

        // unzipPath records the folder the config was loaded from.
        assertEquals(dir.getPath(), config.unzipPath);
        MagicConfigItem item = (MagicConfigItem) config.dataList.get(0);
        assertEquals(2, item.type);
        assertEquals("mask-bg", item.maskType);
        assertTrue(item.vertical);
        assertEquals(90, item.totalFrames);
        assertEquals(3, item.version);
        assertEquals(4, item.groups.get(0).nodes.get(0).left);
        assertEquals("#0000ff", config.items.get(0).blendColor);
        assertEquals(2, config.items.get(0).blendMode);

        EffectConfig effects = config.config;
        assertEquals(2, effects.version);
        // Six effects give five layers, because the unknown type adds none.
        assertEquals(5, effects.layers.size());
        FilterItem filter = (FilterItem) effects.layers.get(0);
        assertEquals("warm.zip", filter.filterName);
        // param1 and param2 become paramX and paramY; start is a string in the JSON yet parses to
        // 1.5.
        assertEquals(0.2f, filter.paramX, 0f);
        assertEquals(0.4f, filter.paramY, 0f);
        assertEquals(1.5f, filter.startTime, 0f);
        assertTrue(filter.hasTimeRange);
        StickerEffectConfig sticker = (StickerEffectConfig) effects.layers.get(1);
        assertEquals("star.zip", sticker.zipName);
        assertEquals(0.5f, sticker.paramX, 0f);
        FrameTimeline timeline = (FrameTimeline) effects.layers.get(2);
        // The values 0.4, 0.8, 1.2 give one start-end segment, 0.4 to 0.8, and the unpaired 1.2
        // adds none; param1 of 2 lands in startX.
        assertEquals(1, timeline.segments.size());
        assertEquals(0.8f, timeline.segments.get(0).end, 0f);
        assertEquals(2f, timeline.startX, 0f);
        // For the overlay effect, resource becomes animationPath and param1 becomes offsetX.
        ShaderEffectConfig shader = (ShaderEffectConfig) effects.layers.get(3);
        assertEquals("over.mp4", shader.animationPath);
        assertEquals("f.glsl", shader.fragment);
        assertEquals(720, shader.width);
        assertEquals(0.1f, shader.offsetX, 0f);
        assertEquals("bg.mp4", ((VideoEffectConfig) effects.layers.get(4)).resource);
    }

    @Test
    public void templateWithoutLottieEffectsHasNoEffectConfig() throws Exception {
        File dir = tmp.newFolder("mode2");
        // There is no lottie/custom.json under dirName m and no items array.
        write(new File(dir, "json"), "{\"dataList\":[{\"type\":1,\"dirName\":\"m\"}]}");
        MVConfig config = ResourceLoader.loadMvConfig(dir.getPath());
        assertEquals(1, config.dataList.size());
        // Both absent parts stay null rather than becoming empty.
        assertNull(config.config);
        assertNull(config.items);
    }

    @Test
    public void filterFolderAndNodeListsAreRead() throws Exception {
        File dir = tmp.newFolder("warm");
        write(new File(dir, "json"), "{\"name\":\"warm\",\"lut\":\"lut.png\",\"strength\":0.6}");
        AnimationResource resource = ResourceLoader.loadAnimationResource(dir.getPath());
        assertEquals(dir.getPath(), resource.path);
        assertEquals("lut.png", resource.lut);
        assertEquals(0.6f, resource.strength, 0f);
        // The JSON names no images folder, so the loader fills in images.
        assertEquals("images", resource.images);

        File nodes = new File(dir, "nodes.json");
        // Two lists: the first holds node 7 with four vertex values, and the second is empty.
        write(nodes, "[{\"nodeId\":0,\"nodes\":[{\"nodeId\":7,\"type\":2,\"vertices\":[0,0,1,1]}]},{\"nodeId\":1,\"nodes\":[]}]");
        List<MagicNodeList> lists = ResourceLoader.parseNodeList(nodes.getPath());
        assertEquals(2, lists.size());
        // findNodeById looks up a node inside one list by its nodeId.
        assertEquals(2, lists.get(0).findNodeById(7).type);
        assertEquals(1f, lists.get(0).findNodeById(7).vertices[3], 0f);
    }

    @Test
    public void missingOrBrokenDescriptionsAreErrors() throws Exception {
        File dir = tmp.newFolder("broken");
        try {
            // A folder without a json file fails with IOException.
            ResourceLoader.loadAnimationResource(dir.getPath());
            fail("no json file");
        } catch (IOException expected) {
        }
        // Truncated JSON surfaces as JSONException from loadImageAssetConfig, not as IOException.
        write(new File(dir, "json"), "{\"frames\": [\"a.png\", ");
        try {
            ResourceLoader.loadImageAssetConfig(dir.getPath());
            fail("truncated json");
        } catch (JSONException expected) {
        }
        // Rewriting the same file with valid JSON lets the same folder load, with both frames.
        write(new File(dir, "json"), "{\"frames\":[\"a.png\",\"b.png\"],\"duration\":80}");
        assertEquals(2, ResourceLoader.loadImageAssetConfig(dir.getPath()).frames.size());
    }
}
