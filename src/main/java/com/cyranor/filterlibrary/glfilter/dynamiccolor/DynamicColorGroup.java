/*
 * A DynamicColorData subtype that adds no fields or behaviour.
 */
package com.cyranor.filterlibrary.glfilter.dynamiccolor;

public class DynamicColorGroup extends DynamicColorData {}
