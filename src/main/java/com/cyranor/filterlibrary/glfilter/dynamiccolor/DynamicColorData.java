/*
 * Holds one dynamic color filter's settings as public, mutable fields: shader script names,
 * uniform names to bind, name/value pairs for those uniforms, strength, a texel-offset flag and
 * audio playback options. Both lists start empty and non-null, and the class has no logic beyond a
 * debug string.
 */
package com.cyranor.filterlibrary.glfilter.dynamiccolor;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态配色数据
 */
public class DynamicColorData {
    /**
     * 滤镜名称
     */
    public String name;
    /**
     * 顶点着色器脚本文件
     */
    public String vertexShader;
    /**
     * 像素着色器脚本文件
     */
    public String fragmentShader;
    /**
     * 绑定的参数数据表
     */
    public List<String> uniformList = new ArrayList<>();
    /**
     * 绑定参数的数据表
     */
    public List<UniformData> uniformDataList = new ArrayList<>();
    /**
     * 滤镜强度
     */
    public float strength;
    /**
     * 代表着色器中某些参数是否使用特殊的纹理坐标偏移
     */
    public boolean texelOffset = false;
    /**
     * 音频文件路径
     */
    public String audioPath;
    /**
     * 音频是否循环播放
     */
    public boolean audioLooping;

    /**
     * A uniform name paired with its value, both kept as text.
     */
    public static class UniformData {
        /**
         * 参数名称
         */
        public String name;
        /**
         * 值
         */
        public String value;

        /**
         * Stores both strings as given, with no null or format checks.
         */
        public UniformData(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    @Override
    public String toString() {
        // The lists print through List.toString; UniformData has no toString of its own, so its
        // entries show as default object strings.
        return "DynamicColorData{" +
                "name='" + name + '\'' +
                ", vertexShader='" + vertexShader + '\'' +
                ", fragmentShader='" + fragmentShader + '\'' +
                ", uniformList=" + uniformList +
                ", uniformDataList=" + uniformDataList +
                ", strength=" + strength +
                ", texelOffset=" + texelOffset +
                ", audioPath='" + audioPath + '\'' +
                ", audioLooping=" + audioLooping +
                '}';
    }
}
