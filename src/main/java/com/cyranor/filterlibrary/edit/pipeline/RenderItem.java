package com.cyranor.filterlibrary.edit.pipeline;

/** One drawing an editor makes from its processed frame texture. */
public interface RenderItem {
    void render(int texture, BaseEditor editor);
}
