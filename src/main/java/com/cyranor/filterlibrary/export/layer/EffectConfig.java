/*
 * Holds an order, a version and a list of effect items; apply hands the same view, position and
 * index to each item in list order so it can add its renderer to the view.
 */
package com.cyranor.filterlibrary.export.layer;

import com.cyranor.filterlibrary.lottie.render.LottieRenderView;

import java.util.ArrayList;
import java.util.List;

public class EffectConfig {

    public int order;

    /** Version of the effect file (custom.json); 1 when it states none. */
    public int version;

    public List<EffectItem> layers = new ArrayList<>();

    public void reset() {
    }

    public void apply(LottieRenderView renderView, float x, float y, int index) {
        for (EffectItem item : layers) {
            // 绘制图层
            item.render(renderView, x, y, index);
        }
    }
}
