package com.jalmelio.photopickerlib.model;

import java.io.Serializable;

/**
 * What the caller asks of the photo picker. The picked paths come back to the caller's
 * onActivityResult, under requestCode, in the "outputList" extra.
 */
public class PickerPhotoPOJO implements Serializable {
    public boolean enableCrop;
    public int requestCode;
    public boolean enablePreview;
    public boolean isMultiMode;
    public boolean isShowCamera;
    public int compressRatio;
    public int aspectX;
    public int aspectY;
}
