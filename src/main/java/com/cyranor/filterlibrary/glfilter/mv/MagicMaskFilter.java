/*
 * Draws a frame-by-frame node animation and composites it with the camera texture in one of three
 * mask modes, chosen from the config category. The constructor loads the shaders and the per-frame
 * node list, and initNodes loads node textures into groupsById. initProgram then looks up the mask
 * uniforms. Each frame, processFrame runs renderMask, renderPhoto or renderBackground. Each of
 * these draws the frame's nodes into frameBuffers[0], then composites in further passes. Flag
 * fields set around every draw are read by onDrawArraysPre to choose textures, uniforms and
 * blending. MovieCallback methods feed in time, frame index and crop data.
 */
package com.cyranor.filterlibrary.glfilter.mv;

import android.content.Context;
import android.graphics.RectF;
import android.opengl.GLES30;
import android.text.TextUtils;
import android.util.Log;

import com.badlogic.gdx.math.Matrix4;
import com.cyranor.filterlibrary.glfilter.asset.AssetUtils;
import com.cyranor.filterlibrary.glfilter.base.GlFilter;
import com.cyranor.filterlibrary.glfilter.mv.bean.BitmapTextureItem;
import com.cyranor.filterlibrary.glfilter.mv.bean.MVTextureItem;
import com.cyranor.filterlibrary.glfilter.mv.bean.MagicConfigItem;
import com.cyranor.filterlibrary.glfilter.mv.bean.MagicNodeGroup;
import com.cyranor.filterlibrary.glfilter.mv.bean.MagicNodeList;
import com.cyranor.filterlibrary.glfilter.mv.bean.MaskType;
import com.cyranor.filterlibrary.glfilter.mv.playback.MovieCallback;
import com.cyranor.filterlibrary.glfilter.resource.ResourceLoader;
import com.cyranor.filterlibrary.glfilter.utils.GlUtils;

import java.io.File;
import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * T is the config type. Its dirName, shader names, category, fullMask, nodeListFile, nodeGroups,
 * frameCount and duration are all read by this class.
 */
public class MagicMaskFilter<T extends MagicConfigItem> extends GlFilter implements MovieCallback {

    protected T config;
    /**
     * Set only after the node list parses and sorts. While it is false, processFrame returns the
     * input texture unchanged, so a missing or malformed node list makes the filter a
     * pass-through.
     */
    boolean loaded = false;

    /**
     * mvpMatrix is rebuilt as projectionMatrix times modelMatrix before every draw. modelMatrix is
     * reset to identity each frame, so the product equals the orthographic projection.
     */
    private final Matrix4 modelMatrix = new Matrix4();
    private final Matrix4 projectionMatrix = new Matrix4();
    private final Matrix4 mvpMatrix = new Matrix4();

    /**
     * Stays null when the category is none of mask, mask-photo or mask-bg. processFrame then draws
     * nothing but still returns the input texture.
     */
    MaskType maskType;

    protected String basePath;
    String resourcePath;

    /**
     * Extra shader locations, looked up in initProgram. A location of -1 makes the GL uniform
     * setters ignore the call.
     */
    private int mvpMatrixLocation;
    private int stickerCoordLocation;
    private int stickerTextureLocation;
    private int stickerTexture2Location;
    private int enableStickerLocation;
    private int splitLocation;
    private int nodeVideoLocation;
    private int videoTimeLocation;
    private int videoRectLocation;
    private int alphaLocation;
    /**
     * Scratch arrays of four x,y pairs. setQuad overwrites them for the full-frame passes, and the
     * constructor builds the two FloatBuffers from them.
     */
    private float[] positionCoords = {
            0.0f, 0.0f,
            0.0f, 0.0f,
            0.0f, 0.0f,
            0.0f, 0.0f
    };
    private float[] textureCoords = {
            0.0f, 0.0f,
            0.0f, 0.0f,
            0.0f, 0.0f,
            0.0f, 0.0f
    };
    /**
     * Shared by every draw in a frame; each draw refills them through fillBuffer first. Parameters
     * also named textureBuffer shadow this field, but the render methods and onDrawArraysPre use
     * the field.
     */
    private FloatBuffer positionBuffer;
    private FloatBuffer textureBuffer;

    public List<MagicNodeList> frames;

    /**
     * Maps a node's left value to the node. Only nodes with textureInfo are registered, and a
     * later node with the same left value replaces an earlier one.
     */
    Map<Integer, MagicNodeGroup.MagicNode> groupsById = new HashMap<>();

    /**
     * True during compositing passes. onDrawArraysPre then binds frame-buffer or crop textures and
     * sends a non-zero enableSticker.
     */
    boolean inMaskPass = false;

    /**
     * Sent as the alpha uniform. The render loops set it to a transform's scaleX for one draw,
     * then restore it to 1.
     */
    public float alpha = 1.0f;

    /**
     * While a video node draws, its OES texture id sits in videoTextureId and is bound as
     * stickerTexture; otherwise it is -1.
     */
    boolean drawingVideoNode = false;
    int videoTextureId = -1;

    /**
     * Turned off only around renderBackground's compositing pass, so the camera image overwrites
     * the target instead of blending.
     */
    boolean blendEnabled = true;
    /**
     * Sent as the split uniform: 0 when the config asks for a full mask, otherwise 1.
     */
    boolean fullMask;

    /**
     * Read only in the mask-photo branch of onDrawArraysPre. There it selects enableSticker 4 and
     * binds frameBufferTextures[1] as stickerTexture2.
     */
    boolean useSecondTexture = false;

    /**
     * Supplied by onTimeUpdate. Used to seek video nodes, to compute the videoTime uniform, and to
     * pick frames when useFixedFrame is false.
     */
    long timeUs;
    long durationUs;
    /**
     * Set from onCropRotate and bound as an OES texture in the photo and background compositing
     * passes. A negative value makes those modes return the camera texture after the node pass.
     * Starts at 0.
     */
    int maskTextureIndex;
    int frameIndex = 0;
    /**
     * Defaults to true and no method here changes it, so frames are chosen by the index from
     * onSizeChanged(frameIndex, width, height).
     */
    boolean useFixedFrame = true;

    /**
     * Sent as videoRect (left, top, width, height); the default covers the whole unit square.
     */
    RectF stickerRect = new RectF(0, 0, 1, 1);

    public MagicMaskFilter(Context context, T configItem, String basePath) {
        super(context, AssetUtils.loadShader(context, basePath + File.separator + configItem.dirName, configItem.vertexShaderName),
                AssetUtils.loadShader(context, basePath + File.separator + configItem.dirName, configItem.fragmentShaderName));
        // processFrame returns early while frameBuffers is null, and the render passes write into
        // frameBuffers[0] and frameBuffers[1].
        useFrameBuffer = true;
        this.config = configItem;
        if ("mask".equals(configItem.category))
            maskType = MaskType.mask;
        else if ("mask-photo".equals(configItem.category))
            maskType = MaskType.mask_photo;
        else if ("mask-bg".equals(configItem.category))
            maskType = MaskType.mask_bg;
        fullMask = configItem.fullMask;

        this.basePath = basePath.startsWith("file://") ? basePath.substring("file://".length()) : basePath;
        resourcePath = this.basePath + File.separator + configItem.dirName + File.separator + configItem.nodeListFile;

        positionBuffer = GlUtils.createFloatBuffer(positionCoords);
        positionBuffer.position(0);
        textureBuffer = GlUtils.createFloatBuffer(textureCoords);
        textureBuffer.position(0);

        // Without the node list file, loaded stays false and no node textures are loaded.
        if (new File(resourcePath).exists()) {
            loadFrames();
            initNodes();
        }
    }

    /**
     * Orthographic camera; onSizeChanged copies its combined matrix into projectionMatrix.
     */
    public com.badlogic.gdx.graphics.OrthographicCamera camera = new com.badlogic.gdx.graphics.OrthographicCamera();

    /**
     * setToOrtho(false, w, h) puts the origin at the bottom-left, with y up and one unit per
     * pixel, so node vertices are frame pixels. At 720x1280, the point (720, 1280) maps to the
     * top-right corner.
     */
    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);

        if (camera != null) {
            camera.setToOrtho(false, width, height);
            camera.update();

            projectionMatrix.set(camera.combined);
        }
    }

    /**
     * Only updates the camera's viewport fields without calling update(). projectionMatrix keeps
     * the value from the last onSizeChanged.
     */
    @Override
    public void onDisplaySizeChanged(final int width, final int height) {
        super.onDisplaySizeChanged(width, height);
        if (camera != null) {
            camera.viewportWidth = width; camera.viewportHeight = height;
        }
    }

    /**
     * Loads the texture of every node that has one, except in empty-video groups, and registers it
     * for findNodeGroup.
     */
    private void initNodes() {
        if (config.nodeGroups != null) {
            for (int i = 0; i < config.nodeGroups.size(); i++) {
                MagicNodeGroup groupItem = config.nodeGroups.get(i);

                // 不加载空的视频
                if (groupItem.isEmptyVideo())
                    continue;

                for (int j=0; j<groupItem.nodes.size(); j++) {
                    MagicNodeGroup.MagicNode node = groupItem.nodes.get(j);
                    // Nodes without textureInfo are neither loaded nor registered, so
                    // findNodeGroup returns null for them and the render loops skip them.
                    if (node.textureInfo != null) {
                        node.textureInfo.load();
                        groupsById.put(node.left, node);
                    }
                }
            }
        }
    }

    /**
     * Sorting each frame's transforms by type fixes draw order: lower types draw first and later
     * ones blend over them. Collections.sort is stable, so equal types keep file order.
     */
    private void loadFrames() {
        try {
            this.frames = ResourceLoader.parseNodeList(this.resourcePath);
            for (int i=0; i<frames.size(); i++)
                Collections.sort(frames.get(i).nodes, orderComparator);

            // Set last, so an exception in parsing leaves loaded false.
            loaded = true;

        } catch (IOException e) {
            // Errors are only printed; the filter stays unloaded and passes frames through.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the base setup so it also fetches the mask uniforms and the aStickerCoord
     * attribute.
     */
    @Override
    public void initProgram() {
        if (!TextUtils.isEmpty(vertexShader) && !TextUtils.isEmpty(fragmentShader)) {
            programHandle = GlUtils.createProgram(vertexShader, fragmentShader);
            positionHandle = GLES30.glGetAttribLocation(programHandle, "aPosition");
            textureCoordinateHandle = GLES30.glGetAttribLocation(programHandle, "aTextureCoord");
            inputTextureHandle = GLES30.glGetUniformLocation(programHandle, "inputTexture");
            isInitialized = true;
        } else {
            positionHandle = -1;
            textureCoordinateHandle = -1;
            inputTextureHandle = -1;
            isInitialized = false;
        }
        // The extra locations are queried only for a program handle other than -1.
        if (programHandle != -1) {
            mvpMatrixLocation = GLES30.glGetUniformLocation(programHandle, "uMVPMatrix");
            stickerCoordLocation = GLES30.glGetAttribLocation(programHandle, "aStickerCoord");
            stickerTextureLocation = GLES30.glGetUniformLocation(programHandle, "stickerTexture");
            stickerTexture2Location = GLES30.glGetUniformLocation(programHandle, "stickerTexture2");
            enableStickerLocation = GLES30.glGetUniformLocation(programHandle, "enableSticker");
            splitLocation = GLES30.glGetUniformLocation(programHandle, "split");
            nodeVideoLocation = GLES30.glGetUniformLocation(programHandle, "isNodeVideo");
            videoTimeLocation = GLES30.glGetUniformLocation(programHandle, "videoTime");
            videoRectLocation = GLES30.glGetUniformLocation(programHandle, "videoRect");
            alphaLocation = GLES30.glGetUniformLocation(programHandle, "alpha");
        }
    }

    /**
     * Undoes the sticker attribute and the blending that onDrawArraysPre enables, so later GL
     * draws start without them.
     */
    @Override
    public void disableDrawState() {
        super.disableDrawState();
        GLES30.glDisableVertexAttribArray(stickerCoordLocation);
        GLES30.glDisable(GLES30.GL_BLEND);
    }

    /**
     * Runs the mask passes first, then lets the base class draw the resulting texture with the
     * caller's buffers.
     */
    @Override
    public boolean onDraw(int cameraTexture, final FloatBuffer vertexBuffer, final FloatBuffer textureBuffer) {
        int realTexture = processFrame(cameraTexture, vertexBuffer, textureBuffer);
        return super.onDraw(realTexture, vertexBuffer, textureBuffer);
    }

    /**
     * Passes the input straight back when it is -1, when frame buffers are missing, when the
     * program is uninitialized, when the filter is disabled, or when frames did not load.
     */
    @Override
    public int processFrame(int cameraTexture, final FloatBuffer vertexBuffer, final FloatBuffer textureBuffer) {
        if (cameraTexture == -1 || frameBuffers == null || !isInitialized || !filterEnabled) {
            return cameraTexture;
        }

        if (! loaded) {
            return cameraTexture;
        }

        modelMatrix.idt();

        if (maskType == MaskType.mask)
            cameraTexture = renderMask(cameraTexture);
        else if (maskType == MaskType.mask_photo)
            cameraTexture = renderPhoto(cameraTexture);
        else if (maskType == MaskType.mask_bg)
            cameraTexture = renderBackground(cameraTexture);
        afterProcessFrame();
        return cameraTexture;
    }

    /**
     * Two passes. First, nodes are drawn into frameBuffers[0]. Then the camera texture is drawn
     * full-frame into frameBuffers[1], with frameBufferTextures[0] as stickerTexture2 and
     * enableSticker set to 1. Returns frameBufferTextures[1].
     */
    private int renderMask(int cameraTexture) {
        // clear first pass
        inMaskPass = false;
        // first pass
        GLES30.glViewport(0, 0, frameWidth, frameHeight);
        // Cleared to transparent black, so pixels no node covers keep zero alpha.
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, frameBuffers[0]);
        GLES30.glUseProgram(programHandle);
        GLES30.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);

        // This local shadows the field. Time is in seconds here. With frameCount 60, duration 2
        // and timeUs 1,500,000, the result is 60 / 2 * 1.5 = 45, and subtracting 2 gives 43.
        // Results below 2 clamp to 0.
        int frameIndex = 0;
        if (useFixedFrame)
            frameIndex = this.frameIndex;
        else {
            float time = (float) timeUs;
            frameIndex = (int) (((float) config.frameCount) / config.duration * (time / 1000000.0f));
            frameIndex = Math.max(frameIndex - 2, 0);
        }
        Log.d("MagicPhoto", ""+(timeUs / 1000000)+","+config.frameCount+","+config.duration+","+frameIndex);

        // An index outside frames draws no nodes, but the second pass still runs over the cleared
        // buffer.
        if (frames != null && frameIndex >= 0 && frameIndex < frames.size()) {
            MagicNodeList mList = frames.get(frameIndex);
            if (mList.nodes != null && mList.nodes.size() > 0) {
                for (MagicNodeList.NodeTransform item: mList.nodes) {
                    MagicNodeGroup.MagicNode node = findNodeGroup(item.nodeId);
                    if (node != null && node.textureInfo != null) {
                        // Bitmap nodes draw their own texture as the main input, using the
                        // transform's quad and texture coordinates.
                        if (node.textureInfo instanceof BitmapTextureItem) {
                            int texId = node.textureInfo.getTextureId();
                            fillBuffer(positionBuffer, item.vertices);
                            fillBuffer(textureBuffer, item.texCoords);
                            // The transform's scaleX becomes the alpha uniform for this draw only.
                            // Resetting it to 1 keeps later draws opaque.
                            alpha = item.scaleX;
                            SetFrameBuffer(false, texId, positionBuffer, textureBuffer);
                            alpha = 1;
                        } else if (node.textureInfo instanceof MVTextureItem) {
                            // Video nodes pass -1 as the main texture. The MVTextureItem's
                            // texture, after seekTo(timeUs), is bound instead as the OES
                            // stickerTexture via drawingVideoNode and videoTextureId. Its texture
                            // coordinates go through transformCoords first.
                            drawingVideoNode = true;
                            MVTextureItem mvTextureItem = (MVTextureItem)node.textureInfo;
                            mvTextureItem.seekTo(timeUs);
                            videoTextureId = mvTextureItem.getTextureId();

                            fillBuffer(positionBuffer, item.vertices);
                            fillBuffer(textureBuffer, mvTextureItem.transformCoords(item.texCoords));
                            alpha = item.scaleX;
                            SetFrameBuffer(false, -1, positionBuffer, textureBuffer);
                            alpha = 1;

                            // Both flags are reset, so following bitmap nodes and the compositing
                            // pass bind no video texture.
                            drawingVideoNode = false;
                            videoTextureId = -1;
                        }
                    }
                }
            }
        }

        GLES30.glUseProgram(0);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);

        // second pass
        inMaskPass = true;
        GLES30.glViewport(0, 0, frameWidth, frameHeight);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, frameBuffers[1]);
        GLES30.glUseProgram(programHandle);
        GLES30.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);

        // Full-frame quad from (0, 0) to (textureWidth, textureHeight) in the camera's pixel
        // space, paired with texture corners 0..1 in the same corner order.
        setQuad(positionCoords, 0, 0, textureWidth+0, 0, 0, textureHeight+0, textureWidth+0, textureHeight+0);
        fillBuffer(positionBuffer, positionCoords);
        setQuad(textureCoords, 0, 0, 1, 0, 0, 1, 1, 1);
        fillBuffer(textureBuffer, textureCoords);
        // The mask branch of onDrawArraysPre does not read useSecondTexture. Binding
        // frameBufferTextures[0] there follows from inMaskPass alone.
        useSecondTexture = true;
        SetFrameBuffer(false, cameraTexture, positionBuffer, textureBuffer);
        useSecondTexture = false;

        GLES30.glUseProgram(0);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);

        inMaskPass = false;

        return frameBufferTextures[1];
    }

    /**
     * Three passes. First, nodes are drawn into frameBuffers[0]. Next, that result is drawn into
     * frameBuffers[1] with the crop texture and enableSticker 3. Then frameBuffers[0] is cleared
     * and the camera texture is drawn into it, with frameBufferTextures[1] as stickerTexture2 and
     * enableSticker 4. Returns frameBufferTextures[0].
     */
    private int renderPhoto(int cameraTexture)  {
        // clear first pass
        inMaskPass = false;
        // first pass
        GLES30.glViewport(0, 0, frameWidth, frameHeight);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, frameBuffers[0]);
        GLES30.glUseProgram(programHandle);
        GLES30.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);

        // Time is in milliseconds here. With frameCount 60, duration 2000 and timeUs 1,500,000,
        // the result is 60 / 2000 * 1500 = 45, and subtracting 2 gives 43.
        int frameIndex = 0;
        if (useFixedFrame)
            frameIndex = this.frameIndex;
        else {
            float time = (float) timeUs;
            frameIndex = (int) (((float) config.frameCount) / config.duration * (time / 1000.0f));
            frameIndex = Math.max(frameIndex - 2, 0);
        }
        Log.d("MagicPhoto", ""+(timeUs / 1000)+","+config.frameCount+","+config.duration+","+frameIndex);

        if (frames != null && frameIndex >= 0 && frameIndex < frames.size()) {
            MagicNodeList mList = frames.get(frameIndex);
            if (mList.nodes != null && mList.nodes.size() > 0) {
                for (MagicNodeList.NodeTransform item: mList.nodes) {
                    MagicNodeGroup.MagicNode node = findNodeGroup(item.nodeId);
                    if (node != null && node.textureInfo != null) {
                        if (node.textureInfo instanceof BitmapTextureItem) {
                            int texId = node.textureInfo.getTextureId();
                            fillBuffer(positionBuffer, item.vertices);
                            fillBuffer(textureBuffer, item.texCoords);
                            alpha = item.scaleX;
                            SetFrameBuffer(false, texId, positionBuffer, textureBuffer);
                            alpha = 1;
                        } else if (node.textureInfo instanceof MVTextureItem) {
                            drawingVideoNode = true;
                            MVTextureItem mvTextureItem = (MVTextureItem)node.textureInfo;
                            mvTextureItem.seekTo(timeUs);
                            videoTextureId = mvTextureItem.getTextureId();

                            fillBuffer(positionBuffer, item.vertices);
                            fillBuffer(textureBuffer, mvTextureItem.transformCoords(item.texCoords));
                            alpha = item.scaleX;
                            SetFrameBuffer(false, -1, positionBuffer, textureBuffer);
                            alpha = 1;

                            drawingVideoNode = false;
                            videoTextureId = -1;
                        }
                    }
                }
            }
        }

        GLES30.glUseProgram(0);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);

        // second pass
        if (maskTextureIndex < 0)
            return cameraTexture;

        // The node pass must be copied into frameBuffers[1] here, because the third pass clears
        // frameBuffers[0].
        inMaskPass = true;
        GLES30.glViewport(0, 0, frameWidth, frameHeight);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, frameBuffers[1]);
        GLES30.glUseProgram(programHandle);
        GLES30.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);

        setQuad(positionCoords, 0, 0, textureWidth+0, 0, 0, textureHeight+0, textureWidth+0, textureHeight+0);
        fillBuffer(positionBuffer, positionCoords);
        setQuad(textureCoords, 0, 0, 1, 0, 0, 1, 1, 1);
        fillBuffer(textureBuffer, textureCoords);
        // useSecondTexture stays false, so enableSticker is 3, stickerTexture2 is unbound, and
        // maskTextureIndex fills the OES slot.
        SetFrameBuffer(false, frameBufferTextures[0], positionBuffer, textureBuffer);

        GLES30.glUseProgram(0);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        inMaskPass = false;

        inMaskPass = true; // clear previous and blends to prev
        GLES30.glViewport(0, 0, frameWidth, frameHeight);
        // Reusing frameBuffers[0] works only because its earlier content now lives in
        // frameBuffers[1], which this pass reads as stickerTexture2.
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, frameBuffers[0]);
        GLES30.glUseProgram(programHandle);
        GLES30.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);

        setQuad(positionCoords, 0, 0, textureWidth+0, 0, 0, textureHeight+0, textureWidth+0, textureHeight+0);
        fillBuffer(positionBuffer, positionCoords);
        setQuad(textureCoords, 0, 0, 1, 0, 0, 1, 1, 1);
        fillBuffer(textureBuffer, textureCoords);
        useSecondTexture = true;
        SetFrameBuffer(false, cameraTexture, positionBuffer, textureBuffer);
        useSecondTexture = false;

        GLES30.glUseProgram(0);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);

        inMaskPass = false;

        return frameBufferTextures[0];
    }

    /**
     * Before each draw, sets the MVP matrix, sticker coordinates, textures and mode uniforms, then
     * the blend state.
     */
    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();

        mvpMatrix.set(projectionMatrix).mul(modelMatrix);
        if (mvpMatrixLocation != -1) {
            GLES30.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix.val, 0);

            // Rewinds the shared texture buffer, which fillBuffer leaves positioned at its end, so
            // the sticker coordinates start at the first vertex.
            textureBuffer.position(0);
            GLES30.glVertexAttribPointer(stickerCoordLocation, 2, GLES30.GL_FLOAT, false, 0, textureBuffer);
            GLES30.glEnableVertexAttribArray(stickerCoordLocation);

            // enableSticker encodes the pass: 0 for node draws, 1 for mask compositing, 2 for
            // background, and 3 and 4 for the two photo passes. Unit 1 holds the OES sticker and
            // unit 2 the 2D frame-buffer texture; -1 marks an empty slot.
            if (maskType == MaskType.mask) {
                GlUtils.bindTextureOES(stickerTextureLocation, drawingVideoNode ? videoTextureId : -1, 1);
                GlUtils.bindTexture(stickerTexture2Location, inMaskPass ? frameBufferTextures[0] : -1, 2);
                GLES30.glUniform1i(enableStickerLocation, inMaskPass ? 1 : 0);
            } else if (maskType == MaskType.mask_photo) {
                // During node draws a video node binds its video texture. Otherwise the OES slot
                // holds maskTextureIndex only in compositing passes.
                GlUtils.bindTextureOES(stickerTextureLocation, drawingVideoNode ? videoTextureId : inMaskPass ? maskTextureIndex : -1, 1);
                GlUtils.bindTexture(stickerTexture2Location, inMaskPass && useSecondTexture ? frameBufferTextures[1] : -1, 2);
                GLES30.glUniform1i(enableStickerLocation, inMaskPass ? (useSecondTexture ? 4 : 3) : 0);
            } else if (maskType == MaskType.mask_bg) {
                GlUtils.bindTextureOES(stickerTextureLocation, drawingVideoNode ? videoTextureId : inMaskPass ? maskTextureIndex : -1, 1);
                GlUtils.bindTexture(stickerTexture2Location, inMaskPass ? frameBufferTextures[0] : -1, 2);
                GLES30.glUniform1i(enableStickerLocation, inMaskPass ? 2 : 0);
            }
            GLES30.glUniform1i(splitLocation, fullMask ? 0 : 1);
            GLES30.glUniform1i(nodeVideoLocation, drawingVideoNode ? 1 : 0);
            GLES30.glUniform1f(alphaLocation, alpha);

            if (videoTimeLocation != -1) {
                // Normalized playback position: 1,500,000 / 3,000,000 gives 0.5. With durationUs
                // 0, float division yields infinity or NaN.
                GLES30.glUniform1f(videoTimeLocation, (float)timeUs / (float)durationUs);
            }
            if (videoRectLocation != -1) {
                // With the default rect this sends (0, 0, 1, 1).
                GLES30.glUniform4f(videoRectLocation, stickerRect.left, stickerRect.top, stickerRect.width(), stickerRect.height());
            }
        }

        // Straight-alpha over blending for both color and alpha, so each draw composites over
        // earlier ones in sorted order.
        if (blendEnabled) {
            GLES30.glEnable(GLES30.GL_BLEND);
            GLES30.glBlendFuncSeparate(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA,
                    GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA);
        } else
            GLES30.glDisable(GLES30.GL_BLEND);
    }

    /**
     * Nodes are drawn into frameBuffers[0]. Then, unless maskTextureIndex is negative, the camera
     * texture is drawn into frameBuffers[1] without blending. That pass binds
     * frameBufferTextures[0] and the crop texture, with enableSticker 2. Returns
     * frameBufferTextures[1], or the camera texture when compositing is skipped.
     */
    private int renderBackground(int cameraTexture) {
        // clear first pass
        inMaskPass = false;
        // first pass
        GLES30.glViewport(0, 0, frameWidth, frameHeight);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, frameBuffers[0]);
        GLES30.glUseProgram(programHandle);
        GLES30.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);

        // Uses the same millisecond formula as renderPhoto, without logging.
        int frameIndex = 0;
        if (useFixedFrame)
            frameIndex = this.frameIndex;
        else {
            float time = (float) timeUs;
            frameIndex = (int) (((float) config.frameCount) / config.duration * (time / 1000.0f));
            frameIndex = Math.max(frameIndex - 2, 0);
        }

        if (frames != null && frameIndex >= 0 && frameIndex < frames.size()) {
            MagicNodeList mList = frames.get(frameIndex);
            if (mList.nodes != null && mList.nodes.size() > 0) {
                for (MagicNodeList.NodeTransform item : mList.nodes) {
                    MagicNodeGroup.MagicNode node = findNodeGroup(item.nodeId);
                    if (node != null && node.textureInfo != null) {
                        if (node.textureInfo instanceof BitmapTextureItem) {
                            int texId = node.textureInfo.getTextureId();
                            fillBuffer(positionBuffer, item.vertices);
                            fillBuffer(textureBuffer, item.texCoords);
                            alpha = item.scaleX;
                            SetFrameBuffer(false, texId, positionBuffer, textureBuffer);
                            alpha = 1;
                        } else if (node.textureInfo instanceof MVTextureItem) {
                            drawingVideoNode = true;
                            MVTextureItem mvTextureItem = (MVTextureItem) node.textureInfo;
                            mvTextureItem.seekTo(timeUs);
                            videoTextureId = mvTextureItem.getTextureId();

                            fillBuffer(positionBuffer, item.vertices);
                            fillBuffer(textureBuffer, mvTextureItem.transformCoords(item.texCoords));
                            alpha = item.scaleX;
                            SetFrameBuffer(false, -1, positionBuffer, textureBuffer);
                            alpha = 1;

                            drawingVideoNode = false;
                            videoTextureId = -1;
                        }
                    }
                }
            }
        }

        GLES30.glUseProgram(0);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);

        // second pass
        if (maskTextureIndex < 0 )
            return cameraTexture;

        inMaskPass = true;
        GLES30.glViewport(0, 0, frameWidth, frameHeight);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, frameBuffers[1]);
        GLES30.glUseProgram(programHandle);
        GLES30.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);

        setQuad(positionCoords, 0, 0, textureWidth+0, 0, 0, textureHeight+0, textureWidth+0, textureHeight+0);
        fillBuffer(positionBuffer, positionCoords);
        setQuad(textureCoords, 0, 0, 1, 0, 0, 1, 1, 1);
        fillBuffer(textureBuffer, textureCoords);
        // With blending off, the shader output replaces the cleared target instead of mixing with
        // it. The flag is restored right after the draw.
        blendEnabled = false;
        SetFrameBuffer(false, cameraTexture, positionBuffer, textureBuffer);
        blendEnabled = true;

        GLES30.glUseProgram(0);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);

        inMaskPass = false;

        return frameBufferTextures[1];
    }

    /**
     * Drops the buffers and the id map, then releases every node texture in every group. That
     * includes empty-video groups that initNodes never loaded.
     */
    @Override
    public void release() {
        super.release();
        if (positionBuffer!= null) {
            positionBuffer.clear();
            positionBuffer = null;
        }
        if (textureBuffer != null) {
            textureBuffer.clear();
            textureBuffer = null;
        }
        groupsById.clear();
        if (config.nodeGroups != null) {
            for (int i=0; i<config.nodeGroups.size(); i++) {
                MagicNodeGroup groupItem = config.nodeGroups.get(i);
                for (int j=0; j<groupItem.nodes.size(); j++) {
                    MagicNodeGroup.MagicNode node = groupItem.nodes.get(j);
                    if (node.textureInfo != null) {
                        node.textureInfo.release();
                    }
                }
            }
        }
    }

    /**
     * clear resets position and limit before writing. Afterwards the position sits past the last
     * float, so readers must rewind. An array longer than the buffer's capacity throws
     * BufferOverflowException.
     */
    public void fillBuffer(FloatBuffer buffer, float[] array) {
        buffer.clear();
        buffer.position(0);
        buffer.put(array);
    }

    /**
     * Writes four x,y corners in order. The callers pass bottom-left, bottom-right, top-left,
     * top-right in the y-up camera space.
     */
    private void setQuad(float[] quad, float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3) {
        quad[0] = x0;
        quad[1] = y0;
        quad[2] = x1;
        quad[3] = y1;
        quad[4] = x2;
        quad[5] = y2;
        quad[6] = x3;
        quad[7] = y3;
    }

    /**
     * A single shared raw Comparator; its casts require every element to be a NodeTransform.
     */
    static final ItemOrderComparator orderComparator = new ItemOrderComparator();

    static class ItemOrderComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareItems((MagicNodeList.NodeTransform)o1, (MagicNodeList.NodeTransform)o2);
        }

        public int compareItems(MagicNodeList.NodeTransform item1, MagicNodeList.NodeTransform item2) {
            // Ascending by type: types 2 and 1 give 1, which moves type 1 first.
            return item1.type - item2.type;
        }
    }

    /**
     * Returns null for ids with no registered node, and the render loops then skip that transform.
     */
    private MagicNodeGroup.MagicNode findNodeGroup(int nodeId) {
        if (groupsById.containsKey(nodeId))
            return groupsById.get(nodeId);
        else
            return null;
    }

    @Override
    public void onTimeUpdate(long timestamp, long duration) {
        timeUs = timestamp;
        durationUs = duration;
    }

    /**
     * Frame callback from MovieCallback. Only the frame index is kept, and width and height are
     * ignored.
     */
    @Override
    public void onSizeChanged(int frameIndex, int width, int height) {
        this.frameIndex = frameIndex;
    }

    /**
     * squareIndex becomes the OES texture bound in photo and background compositing. rect is
     * copied into stickerRect for the videoRect uniform.
     */
    @Override
    public void onCropRotate(RectF rect, int squareIndex) {
        maskTextureIndex = squareIndex;
        stickerRect.set(rect);
    }
}
