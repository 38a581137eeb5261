package com.cyranor.filterlibrary.export.layer;

import com.cyranor.filterlibrary.lottie.render.LottieRenderView;
import com.cyranor.filterlibrary.lottie.render.LottieRenderer;
import com.cyranor.filterlibrary.glfilter.utils.GlUtils;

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

    /** Size of the video, and whether its two pictures sit side by side (vertical). */
    public int width;
    public int height;
    public boolean vertical;
    /** Shader files in the image folder. */
    public String vertex;
    public String fragment;
    /** A user-chosen colour blend (see MagicInfo) may be applied. */
    public boolean customizable;
    public String blendColor;
    public float blendIntensity;
    public int blendMode;

    /**
     * Each call builds a new renderer, and so opens a new decoder on animationPath. Its shaders
     * are the vertex and fragment files of the image folder.
     */
    @Override
    public void render(LottieRenderView renderView, float x, float y, int index) {
        // 创建渲染器
        LottieRenderer renderer = new LottieRenderer(renderView, this,
                GlUtils.readFileText(renderView.getImageFolder() + vertex), GlUtils.readFileText(renderView.getImageFolder() + fragment));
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
