package com.jalmelio.authlib.platform.qq;

/**
 * The QQ profile fields sent along with a QQ login.
 */
public class QqUserInfo {
    public String nickname;
    public String gender;
    public String province;
    public String city;
    public String figureurl_qq_1;
    public String figureurl_qq_2;
}
