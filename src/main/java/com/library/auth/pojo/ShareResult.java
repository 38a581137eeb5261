/*
 * Outcome of a share as passed to ShareCallback; the share screen shows message in its failure
 * toast.
 */
package com.library.auth.pojo;

/**
 * 分享结果
 */
public class ShareResult {
    /**
     * 是否分享成功
     */
    public boolean success;
    /**
     * 提示消息
     */
    public String message;
    /**
     * 错误码
     */
    public String code;
    /**
     * 扩展数据
     */
    public String extra;
    /**
     * 分享ID
     */
    public String shareId;

    public ShareResult(String extra) {
        this.extra = extra;
    }

}
