/*
 * Lets a dialog's root view fill itself with data and close the dialog.
 */
package com.jallalix.video.push;

/**
 * 为Dialog的视图绑定数据，实现类通过强转来获取真正的类型
 */
public interface DialogBinder{
    void bind(Object object, Dismissible dismissible);
}
