package com.jallalix.video.presentation.message.listener;

/**
 * 用于外部监听view的事件
 */
public interface MessageActionListener {

    /**
     * item中主按钮点击
     * @param url action地址
     * @param actionType action类型
     */
    void onPrimaryAction(String url,int actionType);

    /**
     * item中次按钮点击
     * @param url action地址
     * @param actionType action类型
     */
    void onSecondaryAction(String url,int actionType);
}
