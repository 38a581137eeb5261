package com.cyranor.filterlibrary.lottie.render;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for static state of the modified Lottie build: its list of text layers drawn in a
 * separate text pass, its text-only drawing switch, and its export switch. Public Lottie draws
 * text with the rest of the animation and has none of these, so the list stays empty (the text
 * pass is skipped) and the switches only record the state.
 */
public class ForkedLottieState {
    public static final List<String> textLayers = new ArrayList<>();
    public static boolean textOnly;
    public static boolean exporting;
}
