package com.jallalix.video.presentation.play.activities;

import com.jallalix.video.common.activity.BaseActivity;

/**
 * 我的作品的播放
 */
public class MineProductPlayerActivity extends BaseActivity {
}
