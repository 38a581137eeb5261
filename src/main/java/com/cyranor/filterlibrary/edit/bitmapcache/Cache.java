/*
 * Empty marker type under which filters receive the shared bitmap cache.
 */
package com.cyranor.filterlibrary.edit.bitmapcache;

public interface Cache {}
