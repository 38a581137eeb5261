/*
 * Returns the StringUtils.md5 digest of the password string, nothing else.
 */
package netlib.util;

import com.jallalix.video.util.StringUtils;

/**
 * 登录密码不以明文上传：发送其 MD5
 */
public class PasswordEncoder {

    public static String encode(String password) {
        return StringUtils.md5(password);
    }
}
