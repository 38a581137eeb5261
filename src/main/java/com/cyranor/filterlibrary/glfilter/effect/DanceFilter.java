/*
 * Renders a four-part dance effect: four Lottie layers, built from one animation resource, are
 * each drawn into their own texture, and the dance fragment shader samples them as tex1 to tex4.
 * At construction, initLayers finds or unpacks the animation folder. drawFrameBuffer advances the
 * layers on a staggered schedule driven by the inherited elapsedTime, and onDrawFrameBegin binds
 * the resulting textures. The layers, their textures and the initialized and delayed flags are
 * state shared across these methods, and release destroys the layers.
 */
package com.cyranor.filterlibrary.glfilter.effect;

import android.content.Context;
import android.opengl.GLES30;

import com.cyranor.filterlibrary.ZipUtils;
import com.cyranor.filterlibrary.glfilter.base.GlFilter;
import com.cyranor.filterlibrary.glfilter.color.LottieLayer;
import com.cyranor.filterlibrary.glfilter.dynamiccolor.AnimationResource;
import com.cyranor.filterlibrary.glfilter.utils.GlUtils;
import com.cyranor.filterlibrary.glfilter.resource.ResourceLoader;
import com.cyranor.filterlibrary.lottie.render.LottieRenderView;

import java.io.File;
import java.nio.FloatBuffer;

/**
 * 跳舞
 */
public class DanceFilter extends GlFilter {

    /**
     * Uniform locations for tex1 to tex4, looked up only when the program was built.
     */
    private int tex1Location;
    private int tex2Location;
    private int tex3Location;
    private int tex4Location;

    LottieLayer layer1;
    LottieLayer layer2;
    LottieLayer layer3;
    LottieLayer layer4;

    /**
     * Set once a layer has drawn its final paused frame; after that the layer is never drawn again
     * and its texture keeps that frame.
     */
    boolean initialized1 = false;
    boolean initialized2 = false;
    boolean initialized3 = false;
    boolean initialized4 = false;

    /**
     * Latest texture from each layer; -1 until drawFrameBuffer first draws that layer.
     */
    int texture1 = -1;
    int texture2 = -1;
    int texture3 = -1;
    int texture4 = -1;

    /**
     * Set after the single paused draw a layer gets while it waits for its start time, so its
     * texture holds a frozen first frame instead of being redrawn on every call.
     */
    boolean delayed2 = false;
    boolean delayed3 = false;
    boolean delayed4 = false;

    private LottieRenderView lottieConfig;


    public DanceFilter(Context context, LottieRenderView config) {
        this(context,
                "attribute vec4 aPosition;                                  \n" +
                        "attribute vec4 aTextureCoord;                              \n" +
                        "varying vec2 textureCoordinate;                            \n" +
                        "void main() {                                              \n" +
                        "    gl_Position = aPosition;                               \n" +
                        "    textureCoordinate = aTextureCoord.xy;                  \n" +
                        "}                                                          \n",
                GlUtils.getShaderFromAssets(context, "shader/effect/fragment_dance.glsl"),
                config);
    }

    public DanceFilter(Context context, String vertex, String fragment, LottieRenderView config) {
        super(context, vertex, fragment);

        this.lottieConfig = config;
        initLayers();
    }

    /**
     * Creates all four layers or none: a missing folder or a failed resource load returns early
     * with every layer null, which later sends drawFrameBuffer straight to the base draw.
     */
    private void initLayers() {
        AnimationResource animationResource = null;

        File assetsFolder = consumeAssetsDir("dancewuye.zip", lottieConfig);

        if (assetsFolder == null) {
            return;
        }

        try {
            // The resource is loaded from the folder that contains json, for example the image
            // folder plus dancewuye, not the json folder itself; a load exception is printed and
            // treated like a null result.
            animationResource = ResourceLoader.loadAnimationResource(assetsFolder.getParent());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (animationResource == null) {
            return;
        }

        int width = lottieConfig.getLottieWidth();
        int height = lottieConfig.getLottieHeight();

        // Every layer shares the same resource and is sized to the render view's Lottie width and
        // height for input, framebuffer and display, in that order.
        layer1 = new LottieLayer(lottieConfig.getContext(), animationResource);
        layer1.onInputSizeChanged(width, height);
        layer1.initFrameBuffer(width, height);
        layer1.onDisplaySizeChanged(width, height);


        layer2 = new LottieLayer(lottieConfig.getContext(), animationResource);
        layer2.onInputSizeChanged(width, height);
        layer2.initFrameBuffer(width, height);
        layer2.onDisplaySizeChanged(width, height);


        layer3 = new LottieLayer(lottieConfig.getContext(), animationResource);
        layer3.onInputSizeChanged(width, height);
        layer3.initFrameBuffer(width, height);
        layer3.onDisplaySizeChanged(width, height);


        layer4 = new LottieLayer(lottieConfig.getContext(), animationResource);
        layer4.onInputSizeChanged(width, height);
        layer4.initFrameBuffer(width, height);
        layer4.onDisplaySizeChanged(width, height);

    }

    /**
     * 查找动画的json目录，不存在时先解压zip
     */
    private File consumeAssetsDir(String s, LottieRenderView config) {

        File animationFolder = null;

        String name = s;
        if (s.endsWith(".zip")) {
            name = s.substring(0, s.length() - 4);

        }

        // The .zip suffix is stripped first, so dancewuye.zip looks for the image folder plus
        // dancewuye/json. The image folder path is concatenated directly, so it must end with a
        // separator.
        File file = new File(config.getImageFolder() + name + File.separator + "json");
        if (file.exists()) {
            animationFolder = file;
        } else {
            File zipFile = new File(config.getImageFolder() + s);
            if (zipFile.exists()) {
                try {
                    // Unpacks into the image folder itself, so only an archive holding the name
                    // folder with its json folder makes the check below succeed; an unzip failure
                    // is printed and swallowed.
                    ZipUtils.unzip(zipFile.getAbsolutePath(), config.getImageFolder());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Returns null when no zip was found or the json folder is still missing after
            // unzipping.
            if (file.exists()) {
                animationFolder = file;
            }
        }


        return animationFolder;
    }

    @Override
    public void initProgramHandle() {
        super.initProgramHandle();
        if (programHandle != -1) {
            tex1Location = GLES30.glGetUniformLocation(programHandle, "tex1");
            tex2Location = GLES30.glGetUniformLocation(programHandle, "tex2");
            tex3Location = GLES30.glGetUniformLocation(programHandle, "tex3");
            tex4Location = GLES30.glGetUniformLocation(programHandle, "tex4");
        }
    }

    @Override
    public void onDrawFrameBegin() {
        super.onDrawFrameBegin();
        // Binds texture1 to texture4 to the tex1 to tex4 uniforms with indices 1 to 4; each field
        // holds the value from the latest drawFrameBuffer, or -1 before any.
        GlUtils.bindTexture(tex1Location, texture1, 1);
        GlUtils.bindTexture(tex2Location, texture2, 2);
        GlUtils.bindTexture(tex3Location, texture3, 3);
        GlUtils.bindTexture(tex4Location, texture4, 4);
    }


    @Override
    public void updateFrameTime(float frameTime, float speed) {
        super.updateFrameTime(frameTime, speed);


    }

    @Override
    public int drawFrameBuffer(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        // No layers were created, so the filter falls back to the plain base draw and the layer
        // textures stay -1.
        if (layer1 == null) {
            return super.drawFrameBuffer(textureId, vertexBuffer, textureBuffer);
        }

        // Layer 1 plays from the start. The first call with elapsedTime of 11 or more draws one
        // paused frame and freezes it. For example, at 10.5 it keeps playing, and at 11.2 it is
        // drawn paused and never drawn again.
        if (!initialized1) {
            if (elapsedTime >= 11) {
                layer1.setPaused(true);
                texture1 = layer1.drawToTexture(textureId, vertexBuffer, textureBuffer);
                initialized1 = true;
            } else {
                layer1.setPaused(false);
                texture1 = layer1.drawToTexture(textureId, vertexBuffer, textureBuffer);
            }
        }

        // Layer 2 waits while elapsedTime is at most 11, drawn once paused. It plays above 11 and
        // below 13, and freezes at 13 or later. Layers 3 and 4 repeat this with the windows 13 to
        // 15 and 15 to 17.
        if (!initialized2) {
            if (elapsedTime >= 13) {
                layer2.setPaused(true);
                texture2 = layer2.drawToTexture(textureId, vertexBuffer, textureBuffer);
                initialized2 = true;
            } else if (elapsedTime <= 11) {
                layer2.setPaused(true);
                if (!delayed2) {
                    texture2 = layer2.drawToTexture(textureId, vertexBuffer, textureBuffer);
                    delayed2 = true;
                }
            } else {
                layer2.setPaused(false);
                texture2 = layer2.drawToTexture(textureId, vertexBuffer, textureBuffer);
            }

        }

        if (!initialized3) {
            if (elapsedTime >= 15) {
                layer3.setPaused(true);
                texture3 = layer3.drawToTexture(textureId, vertexBuffer, textureBuffer);
                initialized3 = true;
            } else if (elapsedTime <= 13) {
                layer3.setPaused(true);
                if (!delayed3) {
                    texture3 = layer3.drawToTexture(textureId, vertexBuffer, textureBuffer);
                    delayed3 = true;
                }
            } else {
                layer3.setPaused(false);
                texture3 = layer3.drawToTexture(textureId, vertexBuffer, textureBuffer);
            }

        }

        if (!initialized4) {
            if (elapsedTime >= 17) {
                layer4.setPaused(true);
                texture4 = layer4.drawToTexture(textureId, vertexBuffer, textureBuffer);
                initialized4 = true;
            } else if (elapsedTime <= 15) {
                layer4.setPaused(true);
                if (!delayed4) {
                    texture4 = layer4.drawToTexture(textureId, vertexBuffer, textureBuffer);
                    delayed4 = true;
                }
            } else {
                layer4.setPaused(false);
                texture4 = layer4.drawToTexture(textureId, vertexBuffer, textureBuffer);
            }

        }


        return super.drawFrameBuffer(textureId, vertexBuffer, textureBuffer);
    }


    @Override
    public void release() {
        // Releases the base filter first, then destroys only the layers that were created.
        super.release();
        if (layer1 != null) {
            layer1.destroy();
        }

        if (layer2 != null) {
            layer2.destroy();
        }

        if (layer3 != null) {
            layer3.destroy();
        }

        if (layer4 != null) {
            layer4.destroy();
        }
    }
}
