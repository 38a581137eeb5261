/*
 * Movie sticker filter that also loads a list of MagicNodeList entries from a JSON file, when one
 * exists in the sticker's folder under the sticker's title.
 */
package com.cyranor.filterlibrary.glfilter.mv;

import android.content.Context;

import com.cyranor.filterlibrary.glfilter.mv.bean.MagicConfigItem;
import com.cyranor.filterlibrary.glfilter.mv.bean.MagicNodeList;
import com.cyranor.filterlibrary.glfilter.resource.ResourceLoader;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;

/**
 * Json 贴纸
 */
public class MvJsonStickerFilter extends MvStickerFilter<MagicConfigItem> {

    String jsonPath;

    public List<MagicNodeList> frameList;
    boolean isLoaded = false;

    public MvJsonStickerFilter(Context context, MagicConfigItem sticker, String basePath) {
        super(context, sticker, basePath);
        jsonPath = this.basePath + File.separator + sticker.folder + File.separator + sticker.title;

        // 检查Json文件是否存在
        File jsonFile = new File(jsonPath);
        if (jsonFile.exists()) {
            loadFrameList();
        }
    }

    /**
     * On an IO or JSON error the trace is printed, frameList stays null and isLoaded stays false.
     */
    private void loadFrameList() {
        try {
            frameList = ResourceLoader.parseNodeList(jsonPath);
            isLoaded = true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
