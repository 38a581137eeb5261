/*
 * Checks shared properties of the easing curves: every curve in ALL maps 0 to 0 and 1 to 1, and
 * each curve whose name ends in INOUT passes 0.5 at 0.5. Chosen IN and OUT pairs must bend below
 * and above the diagonal and mirror each other. Every comparison allows a small float tolerance.
 */
package com.cyranor.filterlibrary.edit.easing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EasingTest {

    /**
     * Holds 31 curves; LinearEasing contributes only INOUT.
     */
    private static final IInterpolator[] ALL = {
            BackEasing.IN, BackEasing.OUT, BackEasing.INOUT, BounceEasing.IN, BounceEasing.OUT, BounceEasing.INOUT,
            CircEasing.IN, CircEasing.OUT, CircEasing.INOUT, CubicEasing.IN, CubicEasing.OUT, CubicEasing.INOUT,
            ElasticEasing.IN, ElasticEasing.OUT, ElasticEasing.INOUT, ExpoEasing.IN, ExpoEasing.OUT, ExpoEasing.INOUT,
            LinearEasing.INOUT, QuadEasing.IN, QuadEasing.OUT, QuadEasing.INOUT, QuartEasing.IN, QuartEasing.OUT,
            QuartEasing.INOUT, QuintEasing.IN, QuintEasing.OUT, QuintEasing.INOUT, SineEasing.IN, SineEasing.OUT,
            SineEasing.INOUT};

    @Test
    public void everyCurveStartsAtZeroAndEndsAtOne() {
        for (IInterpolator curve : ALL) {
            assertEquals(curve + " at 0", 0f, curve.ease(0f), 0.001f);
            assertEquals(curve + " at 1", 1f, curve.ease(1f), 0.001f);
        }
    }

    @Test
    public void inOutCurvesPassTheMiddleAtHalf() {
        for (IInterpolator curve : ALL) {
            // Curves are picked by their toString text, so a curve whose text does not end in
            // INOUT is skipped here.
            if (curve.toString().endsWith("INOUT")) {
                assertEquals(curve.toString(), 0.5f, curve.ease(0.5f), 0.001f);
            }
        }
    }

    @Test
    public void inIsSlowFirstAndOutIsFastFirst() {
        IInterpolator[][] pairs = {{QuadEasing.IN, QuadEasing.OUT}, {CubicEasing.IN, CubicEasing.OUT},
                {QuartEasing.IN, QuartEasing.OUT}, {CircEasing.IN, CircEasing.OUT}, {ExpoEasing.IN, ExpoEasing.OUT},
                {BounceEasing.IN, BounceEasing.OUT}};
        for (IInterpolator[] pair : pairs) {
            // At p = 0.25 an IN curve lies under the diagonal and an OUT curve lies above it.
            assertTrue(pair[0] + " below the line", pair[0].ease(0.25f) < 0.25f);
            assertTrue(pair[1] + " above the line", pair[1].ease(0.25f) > 0.25f);
            // OUT mirrors IN: out(p) = 1 - in(1 - p).
            assertEquals(pair[1].toString(), 1 - pair[0].ease(0.75f), pair[1].ease(0.25f), 0.001f);
        }
        // Quad IN is p squared: 0.25 × 0.25 = 0.0625.
        assertEquals(0.0625f, QuadEasing.IN.ease(0.25f), 0.0001f);
        // Pins Bounce OUT at p = 1.5 / 2.75 ≈ 0.545 to exactly 0.75.
        assertEquals(0.75f, BounceEasing.OUT.ease(1.5f / 2.75f), 0.0001f);
    }
}
