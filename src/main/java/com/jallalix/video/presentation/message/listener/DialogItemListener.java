package com.jallalix.video.presentation.message.listener;

import com.jallalix.video.presentation.message.pojo.DialogItem;

public interface DialogItemListener {

    /**
     * 新增加对话
     *
     * @param item
     * @return 顾增加的item位置
     */
    public int addItem(DialogItem item);

    /**
     * 更新状态
     *
     * @param position 对话位置
     * @param status   状态
     */
    public void updateItemStatus(int position, int status);
}
