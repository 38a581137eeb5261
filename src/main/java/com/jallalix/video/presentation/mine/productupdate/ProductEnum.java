/*
 * Enum singleton holding the one shared product-update notifier for observers.
 */
package com.jallalix.video.presentation.mine.productupdate;

/**
 * 单例，持有作品更新的通知者，观察者通过它接收更新消息
 */
public enum ProductEnum {
    product;
    public ProductUpdateNotifier observable = new ProductUpdateNotifier();

}
