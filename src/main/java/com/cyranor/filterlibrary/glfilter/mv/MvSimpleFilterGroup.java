/*
 * Builds one filter per MV config entry. MagicConfigItem entries become JSON sticker filters and
 * other MvItem entries become offscreen sticker filters. The group keeps no reference to the
 * config and does not forward playback callbacks to its children.
 */
package com.cyranor.filterlibrary.glfilter.mv;

import android.content.Context;

import com.cyranor.filterlibrary.glfilter.base.FilterGroup;
import com.cyranor.filterlibrary.glfilter.mv.bean.MVConfig;
import com.cyranor.filterlibrary.glfilter.mv.bean.MagicConfigItem;
import com.cyranor.filterlibrary.glfilter.mv.bean.MvItem;

public class MvSimpleFilterGroup extends FilterGroup {
    public MvSimpleFilterGroup(Context context, MVConfig movieConfig) {
        super(context);
        if (movieConfig == null || movieConfig.dataList == null) {
            return;
        }
        for (int i = 0; i < movieConfig.dataList.size(); i++) {
            // MagicConfigItem is checked first since it also matches MvItem.
            if (movieConfig.dataList.get(i) instanceof MagicConfigItem) {
                filterList.add(new MvJsonStickerFilter(context, (MagicConfigItem) movieConfig.dataList.get(i), movieConfig.unzipPath));
            } else if (movieConfig.dataList.get(i) instanceof MvItem) {
                filterList.add(new MvOffscreenFilter<>(context, movieConfig.dataList.get(i), movieConfig.unzipPath));
            }
        }
    }
}
