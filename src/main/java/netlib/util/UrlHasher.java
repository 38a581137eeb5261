/*
 * Returns StringUtils.md5 of the whole address string, nothing else.
 */
package netlib.util;

import com.jallalix.video.util.StringUtils;

/**
 * 由资源地址得到文件名
 */
public class UrlHasher {

    public static String hash(String url) {
        return StringUtils.md5(url);
    }
}
