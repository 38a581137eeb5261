/*
 * Reads a JSON effect file and turns each element of its "effects" array into a typed layer
 * appended to EffectConfig.layers, keeping array order. The effectType string picks the layer
 * class: background video, color or lookup-image filter, dynamic sticker, slow-action frame
 * timeline, or video overlay with shader sources. Any other or missing type is skipped without
 * error. Absent optional keys fall back to fixed defaults such as an empty resource, index 0,
 * "0.0" for numbers and -1 for overlay sizes. Parsing runs under a class-wide lock, and the result
 * is either a fully built config or null, never a partial one.
 */
package com.cyranor.filterlibrary.lottie.render;

import android.content.Context;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cyranor.filterlibrary.export.layer.EffectConfig;
import com.cyranor.filterlibrary.export.layer.FilterItem;
import com.cyranor.filterlibrary.export.layer.FrameTimeline;
import com.cyranor.filterlibrary.export.layer.ShaderEffectConfig;
import com.cyranor.filterlibrary.export.layer.StickerEffectConfig;
import com.cyranor.filterlibrary.export.layer.VideoEffectConfig;
import com.cyranor.filterlibrary.glfilter.utils.GlUtils;

/**
 * Holds no fields; all work is done by the static loadEffectConfig.
 */
public class EffectConfigParser {

    /**
     * Returns the parsed config, or null when the path names no existing file or when a JSON or
     * number parse fails, so callers must check for null before using layers.
     */
    public static EffectConfig loadEffectConfig(Context context, String path) {
        // Locking on the class object makes concurrent loads run one after another, even loads of
        // different files, since they all share this single lock.
        synchronized (EffectConfigParser.class) {
            File file = new File(path);
            // A missing file gives null instead of an exception, the same result as malformed
            // content, so callers cannot tell the two apart.
            if (!file.exists()) {
                return null;
            }
            String data = GlUtils.readFileText(file.getAbsolutePath());
            try {
                EffectConfig config = new EffectConfig();
                // The whole text must be a single JSON object; an array or malformed text throws
                // JSONException, which is caught below.
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("version")) {
                    // Files without a version key count as version 1; a value that getInt cannot
                    // convert throws, and the whole config becomes null.
                    config.version = jsonObject.getInt("version");
                } else {
                    config.version = 1;
                }
                // The "effects" array is mandatory: without it getJSONArray throws and the method
                // returns null even though a version was read. An empty array yields a config with
                // no layers.
                JSONArray effects = jsonObject.getJSONArray("effects");
                for (int i = 0; i < effects.length(); i++) {
                    // Each element must itself be an object; a number or string here aborts the
                    // whole parse.
                    JSONObject effect = effects.getJSONObject(i);
                    // The empty default matches no case, so an entry without effectType is dropped
                    // rather than failing the load.
                    String type = "";
                    if (effect.has("effectType")) {
                        type = effect.getString("effectType");
                    }
                    // There is no default branch, so unrecognized types add nothing and later
                    // entries still parse; each case reads its own keys with its own defaults.
                    switch (type) {
                        // 背景视频
                        case "bg_mp4": {
                            // 路径
                            String resource = "";
                            // A missing resource leaves the empty string, which is stored without
                            // checking that it names a real file.
                            if (effect.has("resource")) {
                                resource = effect.getString("resource");
                            }
                            // 索引
                            int index = 0;
                            if (effect.has("index")) {
                                index = effect.getInt("index");
                            }
                            // Only type, resource and index are kept for background video; start,
                            // end, strength and param keys in such an entry are ignored.
                            VideoEffectConfig videoEffect = new VideoEffectConfig();
                            videoEffect.type = type;
                            videoEffect.resource = resource;
                            videoEffect.index = index;
                            // Layers are appended in array order; index is stored as read, with no
                            // sorting or duplicate check here, so two entries may share an index.
                            config.layers.add(videoEffect);
                            break;
                        }
                        // 颜色滤镜
                        case "color_filter":
                        // 图片查找表滤镜
                        case "image_filter":
                        {
                            // 路径
                            String resource = "";
                            if (effect.has("resource")) {
                                resource = effect.getString("resource");
                            }
                            // 索引
                            int index = 0;
                            if (effect.has("index")) {
                                index = effect.getInt("index");
                            }
                            // Both filter types share this branch and differ only in the type
                            // string stored on the item.
                            FilterItem filterEffect = new FilterItem();
                            filterEffect.type = type;
                            // The resource string is stored as filterName.
                            filterEffect.filterName = resource;
                            filterEffect.index = index;

                            // 开始时间
                            String startTime = "0.0";
                            // start and end are read with getString and converted afterwards, each
                            // defaulting to "0.0" when absent.
                            if (effect.has("start")) {
                                startTime = effect.getString("start");
                            }
                            // 结束时间
                            String endTime = "0.0";
                            if (effect.has("end")) {
                                endTime = effect.getString("end");
                            }
                            // Values must parse as floats. A NumberFormatException is caught
                            // below and makes the whole config null.
                            filterEffect.startTime = Float.parseFloat(startTime);
                            filterEffect.endTime = Float.parseFloat(endTime);

                            // hasTimeRange needs both keys. If only one is present, the other
                            // stays 0.0 and the flag stays false: {"start":"1.5"} gives startTime
                            // 1.5, endTime 0.0, hasTimeRange false.
                            if (effect.has("start") && effect.has("end")) {
                                filterEffect.hasTimeRange = true;
                            }
                            // 强度
                            String strength = "0.0";
                            if (effect.has("strength")) {
                                strength = effect.getString("strength");
                            }
                            // Strength defaults to 0.0 when absent and is not clamped to any range
                            // here.
                            filterEffect.strength = Float.parseFloat(strength);
                            // 参数1
                            String param1 = "0.0";
                            if (effect.has("param1")) {
                                param1 = effect.getString("param1");
                            }
                            // param1 and param2 land in paramX and paramY, while param3 and param4
                            // keep their names; the same JSON keys map to different fields in the
                            // other branches.
                            filterEffect.paramX = Float.parseFloat(param1);
                            // 参数2
                            String param2 = "0.0";
                            if (effect.has("param2")) {
                                param2 = effect.getString("param2");
                            }
                            filterEffect.paramY = Float.parseFloat(param2);
                            // 参数3
                            String param3 = "0.0";
                            if (effect.has("param3")) {
                                param3 = effect.getString("param3");
                            }
                            filterEffect.param3 = Float.parseFloat(param3);
                            // 参数4
                            String param4 = "0.0";
                            if (effect.has("param4")) {
                                param4 = effect.getString("param4");
                            }
                            filterEffect.param4 = Float.parseFloat(param4);
                            config.layers.add(filterEffect);
                            break;
                        }
                        // Sticker entries use the same keys and defaults as filter entries; only
                        // the target class differs, and resource goes into zipName.
                        case "dynamic_sticker_filter": {
                            // 路径
                            String resource = "";
                            if (effect.has("resource")) {
                                resource = effect.getString("resource");
                            }
                            // 索引
                            int index = 0;
                            if (effect.has("index")) {
                                index = effect.getInt("index");
                            }
                            StickerEffectConfig stickerEffect = new StickerEffectConfig();
                            stickerEffect.type = type;
                            // Here the resource names a zip and is stored as zipName instead of
                            // filterName.
                            stickerEffect.zipName = resource;
                            stickerEffect.index = index;

                            // 开始时间
                            String startTime = "0.0";
                            if (effect.has("start")) {
                                startTime = effect.getString("start");
                            }
                            // 结束时间
                            String endTime = "0.0";
                            if (effect.has("end")) {
                                endTime = effect.getString("end");
                            }
                            stickerEffect.startTime = Float.parseFloat(startTime);
                            stickerEffect.endTime = Float.parseFloat(endTime);

                            // As for filters, the time range only counts as set when both start
                            // and end keys exist.
                            if (effect.has("start") && effect.has("end")) {
                                stickerEffect.hasTimeRange = true;
                            }

                            // 强度
                            String strength = "0.0";
                            if (effect.has("strength")) {
                                strength = effect.getString("strength");
                            }
                            stickerEffect.strength = Float.parseFloat(strength);
                            // 参数1
                            String param1 = "0.0";
                            if (effect.has("param1")) {
                                param1 = effect.getString("param1");
                            }
                            stickerEffect.paramX = Float.parseFloat(param1);
                            // 参数2
                            String param2 = "0.0";
                            if (effect.has("param2")) {
                                param2 = effect.getString("param2");
                            }
                            stickerEffect.paramY = Float.parseFloat(param2);
                            // 参数3
                            String param3 = "0.0";
                            if (effect.has("param3")) {
                                param3 = effect.getString("param3");
                            }
                            stickerEffect.param3 = Float.parseFloat(param3);
                            // 参数4
                            String param4 = "0.0";
                            if (effect.has("param4")) {
                                param4 = effect.getString("param4");
                            }
                            stickerEffect.param4 = Float.parseFloat(param4);
                            config.layers.add(stickerEffect);
                            break;
                        }
                        // Slow-action entries read no start or end keys; their timing comes only
                        // from the resource string.
                        case "slow_action": {
                            // 路径
                            String resource = "";
                            if (effect.has("resource")) {
                                resource = effect.getString("resource");
                            }
                            // 索引
                            int index = 0;
                            if (effect.has("index")) {
                                index = effect.getInt("index");
                            }
                            // No resource field is assigned on FrameTimeline; the string reaches
                            // it only through parseSegments.
                            FrameTimeline frameTimelineEffect = new FrameTimeline();
                            frameTimelineEffect.type = type;
                            frameTimelineEffect.index = index;
                            // The resource is the "start,end,..." list of slowed segments.
                            frameTimelineEffect.parseSegments(resource);

                            // 强度
                            String strength = "0.0";
                            if (effect.has("strength")) {
                                strength = effect.getString("strength");
                            }
                            frameTimelineEffect.strength = Float.parseFloat(strength);
                            // 参数1
                            String param1 = "0.0";
                            if (effect.has("param1")) {
                                param1 = effect.getString("param1");
                            }
                            // In this branch param1 and param2 become startX and startY.
                            frameTimelineEffect.startX = Float.parseFloat(param1);
                            // 参数2
                            String param2 = "0.0";
                            if (effect.has("param2")) {
                                param2 = effect.getString("param2");
                            }
                            frameTimelineEffect.startY = Float.parseFloat(param2);
                            // 参数3
                            String param3 = "0.0";
                            if (effect.has("param3")) {
                                param3 = effect.getString("param3");
                            }
                            frameTimelineEffect.param3 = Float.parseFloat(param3);
                            // 参数4
                            String param4 = "0.0";
                            if (effect.has("param4")) {
                                param4 = effect.getString("param4");
                            }
                            frameTimelineEffect.param4 = Float.parseFloat(param4);
                            config.layers.add(frameTimelineEffect);
                            break;
                        }
                        // 视频叠加
                        case "overlay_mp4_add": {
                            // 宽
                            int width = -1;
                            // Width and height stay -1 when absent, which keeps them distinct from
                            // any size given in the file.
                            if (effect.has("width")) {
                                width = effect.getInt("width");
                            }
                            // 高
                            int height = -1;
                            if (effect.has("height")) {
                                height = effect.getInt("height");
                            }

                            // 是否竖直
                            boolean isVertical = false;
                            // getBoolean is used here; the other optional keys are read as strings
                            // or ints.
                            if (effect.has("isVertical")) {
                                isVertical = effect.getBoolean("isVertical");
                            }

                            // 资源路径
                            String resource = "";
                            if (effect.has("resource")) {
                                resource = effect.getString("resource");
                            }
                            // fragment路径
                            String fragment = "";
                            if (effect.has("fragment")) {
                                fragment = effect.getString("fragment");
                            }
                            // vertex路径
                            String vertex = "";
                            if (effect.has("vertex")) {
                                vertex = effect.getString("vertex");
                            }
                            // 索引
                            int index = 0;
                            if (effect.has("index")) {
                                index = effect.getInt("index");
                            }
                            // The resource goes into animationPath, and fragment and vertex are
                            // stored as the raw strings from the file, empty when absent.
                            ShaderEffectConfig fragEffect = new ShaderEffectConfig();
                            fragEffect.type = type;
                            fragEffect.width = width;
                            fragEffect.height = height;
                            fragEffect.vertical = isVertical;
                            fragEffect.animationPath = resource;
                            fragEffect.fragment = fragment;
                            fragEffect.vertex = vertex;
                            fragEffect.index = index;

                            // 开始时间
                            String startTime = "0.0";
                            if (effect.has("start")) {
                                startTime = effect.getString("start");
                            }
                            // 结束时间
                            String endTime = "0.0";
                            if (effect.has("end")) {
                                endTime = effect.getString("end");
                            }
                            fragEffect.startTime = Float.parseFloat(startTime);
                            fragEffect.endTime = Float.parseFloat(endTime);
                            // The same both-keys rule for hasTimeRange applies as in the filter
                            // and sticker branches.
                            if (effect.has("start") && effect.has("end")) {
                                fragEffect.hasTimeRange = true;
                            }
                            // 强度
                            String strength = "0.0";
                            if (effect.has("strength")) {
                                strength = effect.getString("strength");
                            }
                            fragEffect.strength = Float.parseFloat(strength);
                            // 参数1
                            String param1 = "0.0";
                            if (effect.has("param1")) {
                                param1 = effect.getString("param1");
                            }
                            // For overlays, param1 and param2 become offsetX and offsetY.
                            fragEffect.offsetX = Float.parseFloat(param1);
                            // 参数2
                            String param2 = "0.0";
                            if (effect.has("param2")) {
                                param2 = effect.getString("param2");
                            }
                            fragEffect.offsetY = Float.parseFloat(param2);
                            // 参数3
                            String param3 = "0.0";
                            if (effect.has("param3")) {
                                param3 = effect.getString("param3");
                            }
                            fragEffect.param3 = Float.parseFloat(param3);
                            // 参数4
                            String param4 = "0.0";
                            if (effect.has("param4")) {
                                param4 = effect.getString("param4");
                            }
                            fragEffect.param4 = Float.parseFloat(param4);
                            config.layers.add(fragEffect);
                            break;
                        }
                    }
                }

                // Reached only when every entry parsed, so a returned config always reflects the
                // whole effects array.
                return config;
            } catch (JSONException | NumberFormatException e) {
                // JSON and number format errors end up here, and they make the method return null.
                e.printStackTrace();
            }
            // Reached only after a caught exception; the stack trace is printed and any layers
            // already added are discarded along with the config.
            return null;
        }
    }
}
