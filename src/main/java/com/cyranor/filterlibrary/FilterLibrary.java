package com.cyranor.filterlibrary;

import android.content.Context;

/** The library's application context, set by the Application at start (netlib/AppPaths reads it). */
public class FilterLibrary {
    public static Context appContext;
}
