package com.jalmelio.account.pojo;

/**
 * Account bindings returned by /api/account/info.
 */
public class AccountInfoPojo {
    public String qq;
    public String wechat;
    public String weibo;
    public String phone;
    public boolean hasPassword;
}
