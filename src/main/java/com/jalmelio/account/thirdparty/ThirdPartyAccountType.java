package com.jalmelio.account.thirdparty;

/**
 * Third-party account providers; the lowercased name is sent as the type parameter.
 */
public enum ThirdPartyAccountType {
    QQ, WECHAT, WEIBO
}
