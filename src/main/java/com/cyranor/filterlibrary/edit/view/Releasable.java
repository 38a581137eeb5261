/*
 * Single-method contract for objects that free their resources through release.
 */
package com.cyranor.filterlibrary.edit.view;

public interface Releasable {
    void release();
}
