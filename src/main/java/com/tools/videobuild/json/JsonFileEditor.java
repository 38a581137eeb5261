/*
 * Edits one JSON file in place. Each method reads the whole file, parses it, changes one object
 * inside a named array, and writes the whole document back. A JSONException leaves the file
 * unwritten and only prints the stack trace.
 */
package com.tools.videobuild.json;

import com.cyranor.utilslibrary.utils.FileUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFileEditor {

    /**
     * 动态更新Json文件内容
     */
    public static void updateJsonArrayItem(String jsonPath, int index, String arrayName, Map<String, Object> kvs) {
        String jsonContent = FileUtils.readFile(jsonPath);
        try {
            JSONObject jsonObject = new JSONObject(jsonContent);
            // The array is read as text and parsed again, so the edited array is a separate copy
            // and has to be put back under arrayName before the file is written.
            String array = jsonObject.getString(arrayName);
            JSONArray jsonArray = new JSONArray(array);

            // An index outside the array throws a JSONException, so nothing is written. A
            // non-object element makes the cast throw, and that exception is not caught here.
            JSONObject item = (JSONObject) jsonArray.get(index);
            for (String key : kvs.keySet()) {
                // Existing keys are overwritten, and keys that are not present yet are added.
                item.put(key, kvs.get(key));
            }
            jsonArray.put(index, item);
            jsonObject.put(arrayName, jsonArray);

            FileUtils.writeFile(jsonObject.toString(), jsonPath);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加或者更新Json数组字段内容
     */
    public static void upsertByAddPos(String jsonPath, int id, String arrayName, Map<String, Object> kvs) {
        String jsonContent = FileUtils.readFile(jsonPath);
        try {
            JSONObject jsonObject = new JSONObject(jsonContent);
            String array = jsonObject.getString(arrayName);
            JSONArray jsonArray = new JSONArray(array);

            JSONObject item = null;
            for (int i =0 ;i<jsonArray.length(); i++) {
                JSONObject poi = jsonArray.getJSONObject(i);
                // Picks the first object whose addPos equals id. Objects without addPos are
                // skipped.
                if (poi.has("addPos") && poi.getInt("addPos") == id) {
                    item = poi;
                    break;
                }
            }
            if (item == null) {
                // When nothing matches, a new object is appended. It gets an addPos only if kvs
                // supplies one.
                item = new JSONObject();
                jsonArray.put(item);
            }
            for (String key: kvs.keySet()) {
                item.put(key, kvs.get(key));
            }
            jsonObject.put(arrayName, jsonArray);
            FileUtils.writeFile(jsonObject.toString(), jsonPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
