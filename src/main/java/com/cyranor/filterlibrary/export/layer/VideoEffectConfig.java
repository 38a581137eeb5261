/*
 * Effect entry that only carries a label; its render adds nothing to the view.
 */
package com.cyranor.filterlibrary.export.layer;

import com.cyranor.filterlibrary.lottie.render.LottieRenderView;

public class VideoEffectConfig extends EffectItem {

    public String label;

    @Override
    public void render(LottieRenderView renderView, float x, float y, int index) {
    }
}
