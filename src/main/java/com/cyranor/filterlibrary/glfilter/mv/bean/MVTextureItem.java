/*
 * Wraps a video as a GL texture. load() creates a MediaCodecPlayer for path and takes its texture
 * id, seekTo() asks the player to render the frame at a time, and getTextureId() reads the id from
 * the player again on each call. transformCoords() maps unit corner coordinates into the bound
 * region, adjusts them for a 90 or 270 degree video rotation and the player's crop rect, and
 * writes them into one shared cornerCoords array. release() deletes the texture through the base
 * class, then releases the player.
 */
package com.cyranor.filterlibrary.glfilter.mv.bean;

import android.graphics.RectF;

import com.cyranor.filterlibrary.glfilter.mv.playback.MediaCodecPlayer;

/**
 * 视频类型的纹理
 */
public class MVTextureItem extends TextureItem {
    /** 视频播放器 */
    MediaCodecPlayer player;
    /** 视频区域 */
    RectF bounds;
    /** 变换顶点坐标 */
    final float[] cornerCoords = new float[8];

    @Override
    public void load() {
        super.load();
        // The player is created only once; repeated load() calls reuse it.
        if (player == null) {
            player = new MediaCodecPlayer();
            player.setDataSource(path);
            textureId = player.getTextureId();
        }
    }

    /**
     * 跳转到指定帧
     * @param milliSeconds
     */
    public void seekTo(long milliSeconds) {
        if (player != null) {
            player.renderFrame(milliSeconds);
        }
    }

    @Override
    public int getTextureId() {
        if (player != null) {
            textureId = player.getTextureId();
        }
        return textureId;
    }

    @Override
    public void release() {
        super.release();
        if (player != null) {
            player.release();
        }
    }

    /**
     * 设置视频绑定区域
     * @param rect
     */
    public void setBounds(RectF rect) {
        bounds = rect;
    }

    /**
     * 重新计算顶点坐标
     * @param coords
     * @return
     */
    public float[] transformCoords(float[] coords) {
        if (bounds == null) {
            // With no bounds, the caller's own array is returned, not cornerCoords.
            return coords;
        }
        float tl_x = coords[0];
        // Y values are flipped (1 - y) so the region math runs top-down like RectF's top and
        // bottom; they are flipped back when stored.
        float tl_y = 1.0f - coords[1];
        float tr_x = coords[2];
        float tr_y = 1.0f - coords[3];
        float bl_x = coords[4];
        float bl_y = 1.0f - coords[5];
        float br_x = coords[6];
        float br_y = 1.0f - coords[7];

        float x = bounds.left;
        float y = bounds.top;
        float width = bounds.right - bounds.left;
        float height = bounds.bottom - bounds.top;
        if (player != null) {
            // 按视频旋转角度换算区域（y轴翻转）
            float flippedTop = 1.0f - bounds.bottom;
            float flippedBottom = 1.0f - bounds.top;
            // For a rotated video the region's axes are swapped. Example at 90: bounds (0.1, 0.2,
            // 0.5, 0.6) give flippedTop 0.4 and flippedBottom 0.8, so x 0.4, y 0.1, width 0.4,
            // height 0.4. Any other rotation keeps bounds as they are.
            if (player.rotation == 90) {
                x = flippedTop;
                y = bounds.left;
                width = flippedBottom - flippedTop;
                height = bounds.right - bounds.left;
            } else if (player.rotation == 270) {
                x = 1.0f - flippedBottom;
                y = 1.0f - bounds.right;
                width = flippedBottom - flippedTop;
                height = bounds.right - bounds.left;
            }
        }
        // Each corner is scaled into the region and shifted by its origin; for example a corner at
        // 1 with width 0.4 and x 0.1 lands at 0.5.
        tl_x = tl_x * width + x;
        tl_y = tl_y * height + y;
        tr_x = tr_x * width + x;
        tr_y = tr_y * height + y;
        bl_x = bl_x * width + x;
        bl_y = bl_y * height + y;
        br_x = br_x * width + x;
        br_y = br_y * height + y;

        RectF scaleRect = player != null ? player.getCropRect() : null;
        // The crop rect then maps the result a second time, in the same way, into its own
        // sub-rectangle.
        if (scaleRect != null) {
            float scaleW = scaleRect.right - scaleRect.left;
            float scaleH = scaleRect.bottom - scaleRect.top;
            tl_x = tl_x * scaleW + scaleRect.left;
            tl_y = tl_y * scaleH + scaleRect.top;
            tr_x = tr_x * scaleW + scaleRect.left;
            tr_y = tr_y * scaleH + scaleRect.top;
            bl_x = bl_x * scaleW + scaleRect.left;
            bl_y = bl_y * scaleH + scaleRect.top;
            br_x = br_x * scaleW + scaleRect.left;
            br_y = br_y * scaleH + scaleRect.top;
        }
        // The shared array is overwritten on each call, so a caller that keeps the returned array
        // sees it change on the next call.
        cornerCoords[0] = tl_x;
        cornerCoords[1] = 1.0f - tl_y;
        cornerCoords[2] = tr_x;
        cornerCoords[3] = 1.0f - tr_y;
        cornerCoords[4] = bl_x;
        cornerCoords[5] = 1.0f - bl_y;
        cornerCoords[6] = br_x;
        cornerCoords[7] = 1.0f - br_y;
        if (player != null) {
            tl_x = cornerCoords[0];
            tl_y = cornerCoords[1];
            tr_x = cornerCoords[2];
            tr_y = cornerCoords[3];
            bl_x = cornerCoords[4];
            bl_y = cornerCoords[5];
            br_x = cornerCoords[6];
            br_y = cornerCoords[7];

            // Corners are reordered to follow the rotation: at 90 the top-left slot takes the
            // top-right corner, at 270 it takes the bottom-left one.
            if (player.rotation == 90) {
                cornerCoords[0] = tr_x;
                cornerCoords[1] = tr_y;
                cornerCoords[2] = br_x;
                cornerCoords[3] = br_y;
                cornerCoords[4] = tl_x;
                cornerCoords[5] = tl_y;
                cornerCoords[6] = bl_x;
                cornerCoords[7] = bl_y;
            } else if (player.rotation == 270) {
                cornerCoords[0] = bl_x;
                cornerCoords[1] = bl_y;
                cornerCoords[2] = tl_x;
                cornerCoords[3] = tl_y;
                cornerCoords[4] = br_x;
                cornerCoords[5] = br_y;
                cornerCoords[6] = tr_x;
                cornerCoords[7] = tr_y;
            }
        }
        return cornerCoords;
    }

    /**
     * 获取绑定区域
     * @return
     */
    public RectF getBounds() {
        return bounds;
    }
}
