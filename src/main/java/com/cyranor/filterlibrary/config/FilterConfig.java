package com.cyranor.filterlibrary.config;

/** Switches of the editor's filter chain, shared by every pipeline. */
public class FilterConfig {
    private static final FilterConfig INSTANCE = new FilterConfig();

    /** Draw without the LUT and main filters (effects and overlays only). */
    public boolean skipMainFilters;
    /** Draw the special-effect slot over the preview. */
    public boolean specialEffectEnabled = true;

    public static FilterConfig getInstance() {
        return INSTANCE;
    }
}
