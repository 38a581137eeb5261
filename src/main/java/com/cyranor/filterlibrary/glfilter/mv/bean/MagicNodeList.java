/*
 * Holds one key frame's node transforms. findNodeById() scans the list for a node id,
 * NodeTransform.applyTransform() bakes a node's pending scale, rotation and translation into its
 * vertex array and then zeroes them, and clone() copies the list deeply enough that edits to the
 * copy's nodes and arrays leave the original unchanged.
 */
package com.cyranor.filterlibrary.glfilter.mv.bean;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import com.cyranor.filterlibrary.glfilter.utils.GeometryUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 节点列表
 */
public class MagicNodeList implements Cloneable {
    public int nodeId;
    public List<NodeTransform> nodes;

    /**
     * 从节点列表中找出 NodeId 的项数据
     * @param nodeId
     * @return
     */
    public NodeTransform findNodeById(int nodeId) {
        // A null list and an unknown id both return null; when ids repeat, the first match in list
        // order is returned.
        if (nodes == null) {
            return null;
        }

        for (NodeTransform transform : nodes) {
            if (transform.nodeId == nodeId) {
                return transform;
            }
        }
        return null;
    }

    /**
     * 节点变换
     */
    public static class NodeTransform implements Cloneable {
        /** 唯一标识 */
        public int nodeId;
        /** 类型 */
        public int type;
        /** 是否可见 */
        public boolean visible;
        /** 路径 */
        public String path;

        /** 顶点变换 */
        public float[] vertices;
        /** 纹理坐标变换 */
        public float[] texCoords;

        /** 平移变换 */
        public float translateX;
        public float translateY;

        /** 缩放变换 */
        public float scaleX = 1.0f;
        public float scaleY = 1.0f;

        /** 透明度变换 */
        public float alpha = 1f;

        /** 旋转变换 */
        public float rotation;

        public Bitmap bitmap;

        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        /**
         * Vertices are read as x,y pairs. Scale, then rotation, both act about the bounding rect's
         * top-left, and translation comes last. Example: a vertex at (10,0) with top-left (0,0),
         * scale 2 and translate (5,5) ends at (25,5).
         */
        public void applyTransform() { // 将当前变换应用到顶点后归零
            Matrix matrix = new Matrix();
            // 使用顶点坐标计算矩形区域
            RectF rect = GeometryUtils.getBoundingRect(vertices);
            // 以矩形左上角作为变换中心点
            float centerX = rect.left;
            float centerY = rect.top;
            // 使用Matrix实现组合变换
            matrix.reset();
            matrix.postScale(scaleX, scaleY, centerX, centerY);
            matrix.postRotate(rotation, centerX, centerY);
            matrix.postTranslate(translateX, translateY);
            // 对顶点坐标进行变换
            matrix.mapPoints(vertices);
            // 变换参数归零
            resetTransform();
        }

        /**
         * Restores the identity transform; alpha, visible and bitmap stay as they are.
         */
        public void resetTransform() {
            translateX = translateY = 0.0f;
            scaleX = scaleY = 1.0f;
            rotation = 0;
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The clone gets its own nodes and their own vertex and texture arrays, so that changing
        // it (as writing the params file does) leaves this key frame as it is.
        MagicNodeList copy = (MagicNodeList) super.clone();
        if (nodes != null) {
            copy.nodes = new ArrayList<>();
            for (NodeTransform node : nodes) {
                NodeTransform nodeCopy = (NodeTransform) node.clone();
                // Object.clone() copies fields shallowly, so the arrays are cloned here; the
                // bitmap reference stays shared between the original and the copy.
                nodeCopy.vertices = node.vertices == null ? null : node.vertices.clone();
                nodeCopy.texCoords = node.texCoords == null ? null : node.texCoords.clone();
                copy.nodes.add(nodeCopy);
            }
        }
        return copy;
    }
}
