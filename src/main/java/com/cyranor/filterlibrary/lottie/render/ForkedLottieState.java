package com.cyranor.filterlibrary.lottie.render;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for static state of the modified Lottie build: its list of layers drawn in a separate
 * text pass (the template editor adds its text node images), its text-only drawing switch, and
 * its export switch. Public Lottie cannot draw some layers alone, so while the list is non-empty
 * the text pass lays the whole animation frame over the chain once more; the switches only
 * record the state.
 */
public class ForkedLottieState {
    public static final List<String> textLayers = new ArrayList<>();
    public static boolean textOnly;
    public static boolean exporting;
}
