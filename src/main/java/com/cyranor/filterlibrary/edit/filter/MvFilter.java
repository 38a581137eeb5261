package com.cyranor.filterlibrary.edit.filter;

import com.cyranor.filterlibrary.edit.pipeline.BaseFilterRender;

/** The MV step of an edit session's graph; the editor finds it among the session's filters. */
public class MvFilter extends BaseFilterRender {
}
