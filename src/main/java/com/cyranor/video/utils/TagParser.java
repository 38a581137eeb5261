/*
 * Parses MV animation tags embedded in subtitle text. parseTags lowercases the text and takes each
 * #...# block. For every keyword it uses matchFirst to cut out the phrase and parseFloats to read
 * the numbers. It then reports one onTagParsed per block, filling in defaults for anything
 * missing. onBegin is called once before any block is reported, even when no block is found.
 */
package com.cyranor.video.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * MV解析类
 */
public class TagParser {

    /**
     * Receives parse results; onTagParsed gets nodeId first, then start x/y, interpolator,
     * translation, scale, rotation, alpha, the texture rectangle and z-index, with each animated
     * pair given as start value then end value.
     */
    public interface TagListener {
        void onBegin();
        void onTagParsed(int nodeId,
                         float lineX,
                         float lineY,
                         int interpolator,
                         float transX,
                         float endTransX,
                         float transY,
                         float endTransY,
                         float scaleStartX,
                         float scaleEndX,
                         float scaleStartY,
                         float scaleEndY,
                         int rotateStart,
                         int rotateDst,
                         float alpha0,
                         float alpha1,
                         float textureX,
                         float textureY,
                         float textureWidth,
                         float textureHeight,
                         int zIndex);
    }

    /**
     * Matches signed numbers: "translationx -0.5 1" gives [-0.5, 1.0]. ".5" gives 0.5 and "5." gives 5. Returns null rather than an empty list when nothing
     * matches.
     */
    private static List<Float> parseFloats(String tag) {
        List<Float> list = null;
        Matcher matcher = Pattern.compile("-?[0-9]*\\.?[0-9]+").matcher(tag);
        while (matcher.find()) {
            String s = matcher.group();
            if (s != null && s.length() > 0) {
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(Float.parseFloat(s));
            }
        }
        return list;
    }

    /**
     * Returns the first non-empty match of regex in string, or null when there is none; the
     * pattern is compiled on every call.
     */
    private static String matchFirst(String regex, String string) {
        String matchedString = null;
        Matcher matcher = Pattern.compile(regex).matcher(string);
        while (matcher.find()) {
            String s = matcher.group();
            if (s != null && s.length() > 0) {
                matchedString = s;
                break;
            }
        }
        return matchedString;
    }

    public static void parseTags(String subTitle, TagListener listener) {
        listener.onBegin();
        // The lazy *? ends each block at the next #, so "#a# #b#" yields "#a#" and "#b#", and a
        // final unpaired # is ignored. Lowercasing lets "TranslationX" match the lowercase
        // patterns.
        Matcher matcherMain = Pattern.compile("#[\\s\\S]*?#").matcher(subTitle.toLowerCase());
        while (matcherMain.find()) {
            String s = matcherMain.group();
            if (s != null && s.length() > 0) {
                // Each pattern takes the keyword plus the next two whitespace-separated tokens,
                // which may include the closing #. parseFloats skips non-numeric characters, so
                // "translationx 0 0.5#" gives [0, 0.5]. A keyword followed by one value only
                // matches when more text follows, e.g. "translationx 5 alpha 0 1" yields
                // "translationx 5 alpha " and just [5].
                String stranslationX = matchFirst("translationx\\s+\\S*\\s+\\S*\\s*", s);
                String stranslationY = matchFirst("translationy\\s+\\S*\\s+\\S*\\s*", s);
                String sScaleX = matchFirst("scalex\\s+\\S*\\s+\\S*\\s*", s);
                String sScaleY = matchFirst("scaley\\s+\\S*\\s+\\S*\\s*", s);
                String sRotate = matchFirst("rotate\\s+\\S*\\s+\\S*\\s*", s);
                String sAlpha = matchFirst("alpha\\s+\\S*\\s+\\S*\\s*", s);
                String sStart = matchFirst("start\\s+\\S*\\s+\\S*\\s*", s);
                // Single-value keywords take one following token, so "nodeid 3#" gives 3.
                String sNodeId = matchFirst("nodeid\\s+\\S*\\s*", s);
                // 标签文本已转为小写，模式也需小写
                String sZIndex = matchFirst("zindex\\s+\\S*\\s*", s);
                // Texture takes four tokens, read as x, y, width and height.
                String sTexture = matchFirst("texture\\s+\\S*\\s+\\S*\\s+\\S*\\s+\\S*\\s*", s);
                String
                        sInterpolator
                        = matchFirst("interpolator\\s+\\S*\\s*", s);

                // Integer fields truncate toward zero through the float value, so "zindex 2.9"
                // gives 2 and "rotate 90.7 -45.9" gives 90 and -45.
                int zindex = 0;
                if (sZIndex != null) {
                    List<Float> floats = parseFloats(sZIndex);
                    if (floats != null && floats.size() >= 1) {
                        zindex = (int) (float) (floats.get(0));
                    }
                }
                // -1 is the node id reported when the block has no usable nodeid.
                int nodeId = -1;
                if (sNodeId != null) {
                    List<Float> floats = parseFloats(sNodeId);
                    if (floats != null && floats.size() >= 1) {
                        nodeId = (int) (float) (floats.get(0));
                    }
                }

                // -10000 marks a keyword that is absent from the block. When the keyword is
                // present but fewer than two numbers follow it, neutral values are used instead: 0
                // for translation and rotation, 1 for scale and alpha.
                float translationX = -10000;
                float dstTranslationX = -10000;
                if (stranslationX != null) {
                    List<Float> floats = parseFloats(stranslationX);
                    // With "translationx 5 alpha 0 1" only [5] is read, so both values fall back
                    // to 0 rather than the absent marker.
                    if (floats != null && floats.size() >= 2) {
                        translationX = (float) (floats.get(0));
                        dstTranslationX = (float) (floats.get(1));
                    } else {
                        translationX = 0;
                        dstTranslationX = 0;
                    }
                }
                float translationY = -10000;
                float dstTranslationY = -10000;
                if (stranslationY != null) {
                    List<Float> floats = parseFloats(stranslationY);
                    if (floats != null && floats.size() >= 2) {
                        translationY = (float) (floats.get(0));
                        dstTranslationY = (float) (floats.get(1));
                    } else {
                        translationY = 0;
                        dstTranslationY = 0;
                    }
                }
                float scaleX = -10000;
                float dstScaleX = -10000;
                if (sScaleX != null) {
                    List<Float> floats = parseFloats(sScaleX);
                    if (floats != null && floats.size() >= 2) {
                        scaleX = floats.get(0);
                        dstScaleX = floats.get(1);
                    } else {
                        scaleX = 1;
                        dstScaleX = 1;
                    }
                }
                float scaleY = -10000;
                float dstScaleY = -10000;
                if (sScaleY != null) {
                    List<Float> floats = parseFloats(sScaleY);
                    if (floats != null && floats.size() >= 2) {
                        scaleY = floats.get(0);
                        dstScaleY = floats.get(1);
                    } else {
                        scaleY = 1;
                        dstScaleY = 1;
                    }
                }
                int rotate = -10000;
                int dstRotate = -10000;
                if (sRotate != null) {
                    List<Float> floats = parseFloats(sRotate);
                    if (floats != null && floats.size() >= 2) {
                        rotate = (int) (float) (floats.get(0));
                        dstRotate = (int) (float) (floats.get(1));
                    } else {
                        rotate = 0;
                        dstRotate = 0;
                    }
                }
                float alpha = -10000;
                float dstAlpha = -10000;
                if (sAlpha != null) {
                    List<Float> floats = parseFloats(sAlpha);
                    if (floats != null && floats.size() >= 2) {
                        alpha = floats.get(0);
                        dstAlpha = floats.get(1);
                    } else {
                        alpha = 1;
                        dstAlpha = 1;
                    }
                }
                // Unlike the animated pairs, start has no absent marker: missing and incomplete
                // values both give 0, 0.
                float lineX = 0;
                float lineY = 0;
                if (sStart != null) {
                    List<Float> floats = parseFloats(sStart);
                    if (floats != null && floats.size() >= 2) {
                        lineX = (floats.get(0));
                        lineY = (floats.get(1));
                    } else {
                        lineX = 0;
                        lineY = 0;
                    }
                }
                // 18 is passed on when no interpolator number is given.
                int slide = 18;
                if (sInterpolator != null) {
                    List<Float> floats = parseFloats(sInterpolator);
                    if (floats != null && floats.size() >= 1) {
                        slide = (int) (float) (floats.get(0));
                    }
                }
                // The texture rectangle defaults to 0, 0, 1, 1, whether the keyword is missing or
                // has fewer than four numbers.
                float textX = 0;
                float textY = 0;
                float textW = 1;
                float textH = 1;
                if (sTexture != null) {
                    List<Float> floats = parseFloats(sTexture);
                    if (floats != null && floats.size() >= 4) {
                        textX = (floats.get(0));
                        textY = (floats.get(1));
                        textW = floats.get(2);
                        textH = floats.get(3);
                    } else {
                        textX = 0;
                        textY = 0;
                        textW = 1;
                        textH = 1;
                    }
                }
                // Fires once per non-empty block, even one with no known keyword, which then
                // carries only defaults and absent markers.
                listener.onTagParsed(nodeId, lineX, lineY, slide,
                        translationX, dstTranslationX,
                        translationY, dstTranslationY,
                        scaleX, dstScaleX, scaleY, dstScaleY,
                        rotate, dstRotate, alpha, dstAlpha, textX, textY, textW, textH, zindex);
            }
        }
    }
}
