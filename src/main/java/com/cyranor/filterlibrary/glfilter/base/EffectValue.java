package com.cyranor.filterlibrary.glfilter.base;

/** Parameters handed with an effect when it is added; carried by its filter and copied with it. */
public class EffectValue {
}
