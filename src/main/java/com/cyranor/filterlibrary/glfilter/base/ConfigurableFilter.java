package com.cyranor.filterlibrary.glfilter.base;

import android.content.Context;


/** A slot of the editor's chain that draws the frame as it is until configured. */
public class ConfigurableFilter extends GlFilter {

    public ConfigurableFilter(Context context) {
        super(context);
    }
}
