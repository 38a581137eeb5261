/*
 * Turns resource folders into beans by reading the folder's "json" file and handing it to a shared
 * Gson instance, or to org.json when parts of the file need separate handling. Read failures
 * surface as IOException and content failures as JSONException, so callers can tell a missing file
 * from a malformed one. Each loader stamps the folder onto the bean after parsing, so relative
 * file names inside it can be resolved later. The template loader combines three sources (item
 * list, background list and a Lottie effect file) into one config.
 */
package com.cyranor.filterlibrary.glfilter.resource;

import com.cyranor.filterlibrary.glfilter.dynamiccolor.AnimationResource;
import com.cyranor.filterlibrary.glfilter.mv.bean.MVConfig;
import com.cyranor.filterlibrary.glfilter.mv.bean.MagicConfigItem;
import com.cyranor.filterlibrary.glfilter.mv.bean.MagicInfo;
import com.cyranor.filterlibrary.glfilter.mv.bean.MagicNodeList;
import com.cyranor.filterlibrary.glfilter.mv.bean.TextureResource;
import com.cyranor.filterlibrary.glfilter.sticker.bean.ImageAssetConfig;
import com.cyranor.filterlibrary.glfilter.utils.GlUtils;
import com.cyranor.filterlibrary.lottie.render.EffectConfigParser;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Reads resource folders: each is described by a file named "json" whose keys are the fields
 * of the bean it fills.
 */
public class ResourceLoader {
    /** Runtime state of the beans (bitmaps, loaded textures) is not part of the files. */
    private static final Gson GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            // A field is skipped by its declared type, so Gson neither fills nor writes any
            // android.* or TextureResource field, and a key of that name in the file is ignored.
            return f.getDeclaredClass().getName().startsWith("android.") || f.getDeclaredClass() == TextureResource.class;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            // No class is excluded as a whole; filtering happens only per field.
            return false;
        }
    }).create();

    private static String readText(String path) throws IOException {
        // readFileText reports failure as null, which is turned into an IOException here.
        String text = GlUtils.readFileText(path);
        if (text == null) {
            throw new IOException("cannot read " + path);
        }
        return text;
    }

    private static <T> T parse(String text, Class<T> type) throws JSONException {
        try {
            // Gson yields null for empty input, which becomes JSONException("empty"); Gson's own
            // parse errors are rewrapped as JSONException carrying only their message.
            T value = GSON.fromJson(text, type);
            if (value == null) {
                throw new JSONException("empty");
            }
            return value;
        } catch (JsonParseException e) {
            throw new JSONException(e.getMessage());
        }
    }

    /** A filter folder (LUT image and/or Lottie animation). */
    public static AnimationResource loadAnimationResource(String folder) throws IOException, JSONException {
        AnimationResource resource = parse(readText(folder + File.separator + "json"), AnimationResource.class);
        // The folder is set after parsing, so it replaces any "path" value the file may contain.
        resource.path = folder;
        return resource;
    }

    public static AnimationResource load(String folder) throws IOException, JSONException {
        return loadAnimationResource(folder);
    }

    /** A sticker folder (frame images). */
    public static ImageAssetConfig loadImageAssetConfig(String folder) throws IOException, JSONException {
        ImageAssetConfig config = parse(readText(folder + File.separator + "json"), ImageAssetConfig.class);
        // As for filters, the folder overrides any "path" key; frame file names in the config are
        // resolved against it.
        config.path = folder;
        return config;
    }

    /**
     * A template folder: "dataList" (its items), "items" (background choices) and, for a Lottie
     * template, the effects of dirName/lottie/custom.json.
     */
    public static MVConfig loadMvConfig(String folder) throws IOException, JSONException {
        // The whole file is parsed with org.json first because its three parts are handled
        // differently.
        JSONObject json = new JSONObject(readText(folder + File.separator + "json"));
        MVConfig config = new MVConfig();
        config.unzipPath = folder;
        JSONArray data = json.optJSONArray("dataList");
        // A missing "dataList" leaves the list empty; each entry is re-serialized and parsed by
        // Gson, and a non-object entry throws JSONException.
        for (int i = 0; data != null && i < data.length(); i++) {
            config.dataList.add(parse(data.getJSONObject(i).toString(), MagicConfigItem.class));
        }
        JSONArray items = json.optJSONArray("items");
        if (items != null) {
            // Gson is called directly here, so a malformed entry surfaces as Gson's unchecked
            // JsonParseException, not JSONException; a missing "items" leaves config.items
            // untouched.
            config.items = GSON.fromJson(items.toString(), new TypeToken<List<MagicInfo>>() { }.getType());
        }
        if (!config.dataList.isEmpty()) {
            // Only the first item's dirName is used: with dirName "abc" the file read is
            // folder/abc/lottie/custom.json.
            config.config = EffectConfigParser.loadEffectConfig(null, folder + File.separator
                    + config.dataList.get(0).dirName + File.separator + "lottie" + File.separator + "custom.json");
        }
        return config;
    }

    public static MVConfig parseMvConfig(String folder) throws IOException, JSONException {
        return loadMvConfig(folder);
    }

    /** The per-frame node lists of a template: a JSON array in the file at path. */
    public static List<MagicNodeList> parseNodeList(String path) throws IOException, JSONException {
        try {
            // The TypeToken keeps the element type MagicNodeList for the generic list.
            List<MagicNodeList> lists = GSON.fromJson(readText(path), new TypeToken<List<MagicNodeList>>() { }.getType());
            // Empty file text makes Gson return null, reported as JSONException naming the path.
            if (lists == null) {
                throw new JSONException("empty " + path);
            }
            return lists;
        } catch (JsonParseException e) {
            throw new JSONException(e.getMessage());
        }
    }
}
