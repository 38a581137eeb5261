/*
 * Keeps the last draft of a segmented recording: a list of part paths stored as one Gson JSON
 * array string, plus two single path strings, each under its own key. Values are written through
 * mSharedPreferencesHelper's a method and read back through b with an empty-string default.
 * saveLastPartsPath wraps each path in a RecordPartInfo before writing, and getLastRecordPathList
 * parses the stored text and has Gson rebuild the list. deleteLastPart reads, drops the tail and
 * writes again, so reading and writing must keep the same key and JSON shape.
 */
package com.tencent.liteav.demo.shortvideo.draft;

import android.content.Context;

import com.a.a.a.c;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 草稿箱,（本类的功能只缓存用户在编辑的分段视频路径等信息，并没有包装VideoEditor的方法，因此只是一个辅助的工具）
 */
public class RecordEditDraft
{
    private static final String  DRAFT_SHARED_PREF              = "draft_pref";
    private static final String  SP_KEY_RECORD_LAST_DRAFT       = "record_last_parts";
    private static final String  SP_KEY_PRE_PROCESS_VIDEO_PATH  = "pre_process_video_path";
    private static final String  SP_KEY_GENERATED_VIDEO_PATH    = "generated_video_path";

    private c mSharedPreferencesHelper;

    public RecordEditDraft(Context context) {
        mSharedPreferencesHelper = new c(context, DRAFT_SHARED_PREF);
    }

    /**
     * 保存最后一个草稿箱信息,一般保存的是分段录制的视频
     */
    public void saveLastPartsPath(List<String> pathList) {
        // A null list returns at once and leaves the stored draft alone; an empty list is still
        // written, as an empty JSON array.
        if (pathList == null) {
            return;
        }

        List<RecordPartInfo> partInfoList = new ArrayList<RecordPartInfo>();
        for (int i = 0; i < pathList.size(); i++) {
            RecordPartInfo recordPartInfo = new RecordPartInfo();
            recordPartInfo.setPath(pathList.get(i));
            partInfoList.add(recordPartInfo);
        }

        savePartInfoList(partInfoList);
    }

    /**
     * 保存最后一个草稿箱信息,一般保存的是分段录制的视频
     */
    private void savePartInfoList(List<RecordPartInfo> pathList) {
        String pathJsonStr = new Gson().toJson(pathList);
        mSharedPreferencesHelper.a(SP_KEY_RECORD_LAST_DRAFT, pathJsonStr);
    }

    private JSONArray getLastSaveDraftArray() {
        // Text that is not a JSON array makes the constructor throw; the trace is printed and null
        // is returned, which getLastRecordPathList passes on as no draft.
        String jsonStr = mSharedPreferencesHelper.b(SP_KEY_RECORD_LAST_DRAFT, "").toString();
        JSONArray partsArray = null;
        try {
            partsArray = new JSONArray(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return partsArray;
    }

    public List<RecordPartInfo> getLastRecordPathList() {
        JSONArray partsArray = getLastSaveDraftArray();
        if (partsArray == null) {
            return null;
        }
        // The JSONArray parse only checks the text; it is turned back into a string for Gson, and
        // the anonymous TypeToken keeps the generic element type so entries come back as
        // RecordPartInfo objects.
        List<RecordPartInfo> pathList = new Gson().fromJson(partsArray.toString(), new TypeToken<List<RecordPartInfo>>() {
        }.getType());
        return pathList;
    }

    public void deleteLastAllParts() {
        // An empty string is written rather than a list, so the next read fails to parse and
        // getLastRecordPathList returns null.
        mSharedPreferencesHelper.a(SP_KEY_RECORD_LAST_DRAFT, "");
    }

    public void deleteLastPart() {
        List<RecordPartInfo> partsList = getLastRecordPathList();
        if (partsList != null && partsList.size() > 0) {
            // Drops the newest part, e.g. [p1, p2, p3] becomes [p1, p2], and the shorter list is
            // written back at once.
            partsList.remove(partsList.size() - 1);
        }

        savePartInfoList(partsList);
    }

    public void savePreProcessedVideoPath(String path) {
        mSharedPreferencesHelper.a(SP_KEY_PRE_PROCESS_VIDEO_PATH, path);
    }

    public String getPreProcessedVideoPath() {
        return (String) mSharedPreferencesHelper.b(SP_KEY_PRE_PROCESS_VIDEO_PATH, "");
    }

    public void removePreProcessedVideoPath() {
        mSharedPreferencesHelper.a(SP_KEY_PRE_PROCESS_VIDEO_PATH);
    }

    public void saveGeneratedVideoPath(String path) {
        mSharedPreferencesHelper.a(SP_KEY_GENERATED_VIDEO_PATH, path);
    }

    public String getGeneratedVideoPath() {
        return (String) mSharedPreferencesHelper.b(SP_KEY_GENERATED_VIDEO_PATH, "");
    }

    public void removeGeneratedVideoPath() {
        mSharedPreferencesHelper.a(SP_KEY_GENERATED_VIDEO_PATH);
    }
}
