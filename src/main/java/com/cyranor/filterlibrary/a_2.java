package com.cyranor.filterlibrary;

import android.content.Context;

/** The library's application context, set by the Application at start (netlib/AppPaths reads it). */
public class a_2 {
    public static Context a;
}
