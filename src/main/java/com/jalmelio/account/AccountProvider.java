/*
 * Holds one lazily created account object of each kind for the process: the first call to a getter
 * builds the instance and every later call returns that same object. getThirdPartyAccount maps a
 * ThirdPartyAccountType to the matching login object and gives null for any other value.
 */
package com.jalmelio.account;

import androidx.annotation.NonNull;

import com.jalmelio.account.jalmelio.JalmelioAccount;
import com.jalmelio.account.thirdparty.ThirdPartyAccountType;
import com.jalmelio.account.thirdparty.ThirdPartyLogin;
import com.jalmelio.account.thirdparty.qq.QqLogin;
import com.jalmelio.account.thirdparty.weibo.WeiboLogin;
import com.jalmelio.account.thirdparty.wechat.WechatAccount;

/**
 * <p>
 * 账号对象
 * <p>
 *
 */
public class AccountProvider {

    private static JalmelioAccount jalmelioAccount;
    private static ThirdPartyLogin qqAccount;
    private static ThirdPartyLogin wechatAccount;
    private static ThirdPartyLogin weiboAccount;

    /**
     * 获取账号对象
     * @return 账号对象
     */
    public static JalmelioAccount getJalmelioAccount() {
        // JalmelioAccount has no instance fields in its shown code, so sharing one object keeps no
        // per-caller state.
        if (jalmelioAccount == null) {
            jalmelioAccount = new JalmelioAccount();
        }
        return jalmelioAccount;
    }

    /**
     * 根据第三方账号类型获取第三方账号对象
     * @param accountType 账号类型
     * @return 第三方账号对象
     */
    public static ThirdPartyLogin getThirdPartyAccount(@NonNull ThirdPartyAccountType accountType) {
        // A null accountType throws NullPointerException here despite the annotation; values other
        // than the three listed fall to default.
        switch (accountType) {
            case WECHAT:
                return getWechatAccount();
            case WEIBO:
                return getWeiboAccount();
            case QQ:
                return getQqAccount();
            default:
                return null;
        }
    }

    private static ThirdPartyLogin getQqAccount() {
        if (qqAccount == null) {
            qqAccount = new QqLogin();
        }
        return qqAccount;
    }

    private static ThirdPartyLogin getWechatAccount() {
        if (wechatAccount == null) {
            wechatAccount = new WechatAccount();
        }
        return wechatAccount;
    }

    private static ThirdPartyLogin getWeiboAccount() {
        if (weiboAccount == null) {
            weiboAccount = new WeiboLogin();
        }
        return weiboAccount;
    }
}
