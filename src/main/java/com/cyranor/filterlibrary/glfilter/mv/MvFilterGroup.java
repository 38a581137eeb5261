/*
 * Builds one sticker filter per entry of an MV config and fans the playback callbacks out to them.
 * MagicConfigItem entries become JSON sticker filters, other MvItem entries become movie sticker
 * filters, and anything else is skipped. Each time, size and crop callback reaches every child
 * that implements MovieCallback, in list order.
 */
package com.cyranor.filterlibrary.glfilter.mv;

import android.content.Context;
import android.graphics.RectF;

import com.cyranor.filterlibrary.glfilter.base.FilterGroup;
import com.cyranor.filterlibrary.glfilter.base.GlFilter;
import com.cyranor.filterlibrary.glfilter.mv.bean.MVConfig;
import com.cyranor.filterlibrary.glfilter.mv.bean.MagicConfigItem;
import com.cyranor.filterlibrary.glfilter.mv.bean.MvItem;
import com.cyranor.filterlibrary.glfilter.mv.playback.MovieCallback;

public class MvFilterGroup extends FilterGroup implements MovieCallback {

    public MVConfig movieConfig;

    public MvFilterGroup(Context context, MVConfig movieConfig) {
        super(context);
        // A null config or a null data list leaves the group with no filters and movieConfig null.
        if (movieConfig == null || movieConfig.dataList == null) {
            return;
        }
        this.movieConfig = movieConfig;
        for (int i = 0; i < movieConfig.dataList.size(); i++) {
            // MagicConfigItem is tested first because it is also an MvItem, as
            // MvJsonStickerFilter's type bound requires, so the later branch would otherwise take
            // it.
            if (movieConfig.dataList.get(i) instanceof MagicConfigItem) {
                filterList.add(new MvJsonStickerFilter(context, (MagicConfigItem) movieConfig.dataList.get(i), movieConfig.unzipPath));
            } else if (movieConfig.dataList.get(i) instanceof MvItem) {
                filterList.add(new MvStickerFilter<>(context, movieConfig.dataList.get(i), movieConfig.unzipPath));
            }
        }
    }

    @Override
    public void onTimeUpdate(long currentTimeUs, long totalTimeUs) {
        for (GlFilter filter : filterList) {
            if (filter instanceof MovieCallback) {
                ((MovieCallback) filter).onTimeUpdate(currentTimeUs, totalTimeUs);
            }
        }
    }

    @Override
    public void onSizeChanged(int frameIndex, int totalLength, int totalTime) {
        for (GlFilter filter : filterList) {
            if (filter instanceof MovieCallback) {
                ((MovieCallback) filter).onSizeChanged(frameIndex, totalLength, totalTime);
            }
        }
    }

    @Override
    public void onCropRotate(RectF crop, int displayMode) {
        for (GlFilter filter : filterList) {
            if (filter instanceof MovieCallback) {
                ((MovieCallback) filter).onCropRotate(crop, displayMode);
            }
        }
    }
}
