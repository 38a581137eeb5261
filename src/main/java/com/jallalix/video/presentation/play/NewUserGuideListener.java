/*
 * Callback that receives a loaded NewUserGudiePoJo.
 */
package com.jallalix.video.presentation.play;

import com.jallalix.video.common.pojo.NewUserGudiePoJo;

/**
 * 新手指引
 *
 */
public interface NewUserGuideListener {

    public void onGuideLoaded(NewUserGudiePoJo guidePoJo);
}
