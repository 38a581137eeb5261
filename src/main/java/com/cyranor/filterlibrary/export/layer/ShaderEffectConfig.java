package com.cyranor.filterlibrary.export.layer;

import com.cyranor.filterlibrary.lottie.render.LottieRenderView;
import com.cyranor.filterlibrary.lottie.render.LottieRenderer;

/**
 * A layer drawn by a video-backed renderer over the Lottie canvas.
 */
public class ShaderEffectConfig extends EffectItem {
    public String folder;
    public String fileName;
    public String animationPath;
    public int index;
    public int count;

    public boolean reversed;
    public boolean loop;
    public boolean mirrored = false;

    public float offsetX;
    public float offsetY;

    /**
     * Each call builds a new renderer, and so opens a new decoder on animationPath. folder and
     * fileName are passed as its two shader arguments.
     */
    @Override
    public void render(LottieRenderView renderView, float x, float y, int index) {
        // 创建渲染器
        LottieRenderer renderer = new LottieRenderer(renderView, this, folder, fileName);
        int lottieWidth = renderView.getLottieWidth();
        int lottieHeight = renderView.getLottieHeight();
        renderer.setOutputSize(lottieWidth, lottieHeight);
        renderer.setInputSize(lottieWidth, lottieHeight);
        renderer.setCropSize(lottieWidth, lottieHeight);
        renderer.setOffset(offsetX, offsetY);
        renderer.setFlipped(mirrored);
        renderView.getRenders().add(renderer);
    }
}
