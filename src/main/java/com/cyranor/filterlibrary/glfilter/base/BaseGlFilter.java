package com.cyranor.filterlibrary.glfilter.base;

import android.content.Context;

/** The editor's default chain: a filter group the caller fills (image filter, frame capture, ...). */
public class BaseGlFilter extends FilterGroup {

    public BaseGlFilter(Context context) {
        super(context);
    }
}
