/*
 * Runs TagParser.parseTags on two '#'-delimited tags. A listener packs each tag's 21 callback
 * values into a float array in parameter order, so the assertion indexes follow that list. The
 * first tag sets most keywords. The second has an alpha keyword with non-numeric values and shows
 * the fallbacks.
 */
package com.cyranor.video.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class TagParserTest {

    /**
     * onBegin is ignored; only parsed tags are collected, in callback order.
     */
    private static List<float[]> parse(String text) {
        final List<float[]> tags = new ArrayList<>();
        TagParser.parseTags(text, new TagParser.TagListener() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onTagParsed(int nodeId, float lineX, float lineY, int interpolator, float transX, float endTransX,
                                    float transY, float endTransY, float scaleStartX, float scaleEndX, float scaleStartY,
                                    float scaleEndY, int rotateStart, int rotateDst, float alpha0, float alpha1,
                                    float textureX, float textureY, float textureWidth, float textureHeight, int zIndex) {
                // Index map: 0 nodeId, 3 interpolator, 6–7 translationY, 8 scaleStartX, 12–13
                // rotate, 14–15 alpha, 20 zIndex; int values widen to float.
                tags.add(new float[]{nodeId, lineX, lineY, interpolator, transX, endTransX, transY, endTransY,
                        scaleStartX, scaleEndX, scaleStartY, scaleEndY, rotateStart, rotateDst, alpha0, alpha1,
                        textureX, textureY, textureWidth, textureHeight, zIndex});
            }
        });
        return tags;
    }

    @Test
    public void eachTagGivesItsKeyFramesInPlace() {
        // "NodeId" here and "nodeid" in the second tag both count as the node keyword.
        List<float[]> tags = parse("#NodeId 3 start 1.5 2.5 translationX -0.5 1 scaleX 1 2 scaleY 3 4 rotate -45.9 90 "
                + "alpha 0 0.5 interpolator 5 texture 0 0 0.5 1 zIndex 2#\n#nodeid 4 alpha a b#");
        assertEquals(2, tags.size());
        float[] first = tags.get(0);
        // No translationY keyword is given, so indexes 6 and 7 stay -10000. Rotate -45.9 arrives
        // as -45, since an int parameter truncates toward zero.
        float[] expected = {3, 1.5f, 2.5f, 5, -0.5f, 1, -10000, -10000, 1, 2, 3, 4, -45, 90, 0, 0.5f, 0, 0, 0.5f, 1, 2};
        for (int i = 0; i < expected.length; i++) {
            // The 0.0001 tolerance absorbs float rounding of decimal input such as 1.5 and -0.5.
            assertEquals("value " + i, expected[i], first[i], 0.0001f);
        }
        // A keyword without two numbers gets neutral values; the default interpolator is 18.
        float[] second = tags.get(1);
        assertEquals(4, second[0], 0);
        assertEquals(18, second[3], 0);
        // With "a b" as its values, alpha falls back to 1 for both start and end.
        assertEquals(1, second[14], 0);
        assertEquals(1, second[15], 0);
        // No scale keyword leaves scaleStartX at -10000.
        assertEquals(-10000, second[8], 0);
    }
}
