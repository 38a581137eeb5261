/*
 * Holds the app's storage locations and server endpoints as static strings, computed once when the
 * class loads. Directory constants append subfolder names to ROOT_DIR, which getRootDir resolves.
 * URL constants append paths to BASE_URL, which getBaseUrl returns. Java runs these static
 * initializers in declaration order, so each root is assigned before the constants that read it.
 */
package netlib;

import android.os.Environment;

import com.cyranor.filterlibrary.FilterLibrary;

import java.io.File;

public class AppPaths {
    /** 根目录 */
    public static final String ROOT_DIR = getRootDir() + File.separator;

    /** base模板根目录 */
    public static final String BASE_TEMPLATE_DIR = ROOT_DIR + "baseTemplate/";

    /** bgm模板根目录 */
    public static final String BGM_TEMPLATE_DIR = ROOT_DIR + "bgmTemplate/";

    /** 滤镜模板的根目录 */
    public static final String FILTER_TEMPLATE_DIR = ROOT_DIR + "filterTemplate/";

    /** 特效模板根目录 */
    public static final String EFFECT_TEMPLATE_DIR = ROOT_DIR + "effectTemplate/";

    /** 转场目录 */
    public static final String TRANSITION_DIR = ROOT_DIR + "transition/";

    /** 音乐目录 */
    public static final String MUSIC_DIR = ROOT_DIR + "music/";

    /** 模板根目录 */
    public static final String TEMPLATE_DIR = ROOT_DIR + "Template/";

    /** 临时压缩文件 */
    public static final String TEMP_ZIP_PATH = ROOT_DIR + "temp.zip";

    /** 截图存放目录 */
    public static final String SCENESHOT_DIR = ROOT_DIR + "Sceneshots/";

    /** 贴纸存放目录 */
    public static final String STICKER_DIR = ROOT_DIR + "stickers/";

    /** 资源目录 */
    public static final String RESOURCE_DIR = ROOT_DIR + "resource";

    /**
     * 默认的文件根目录
     */
    public static String getRootDir() {
        // This uses the external app files folder when media is mounted, otherwise a folder of the
        // same name under the internal files directory. FilterLibrary.appContext must be non-null
        // before this class loads, because ROOT_DIR calls this from a static initializer.
        String pathRoot = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ?
                FilterLibrary.appContext.getExternalFilesDir("aaaa").getAbsolutePath() :
                FilterLibrary.appContext.getFilesDir() + File.separator + "aaaa";
        // The returned path has no trailing separator; ROOT_DIR adds one, so subfolder constants
        // can append names directly. RESOURCE_DIR is the only directory constant built without a
        // trailing slash, so callers must add a separator before a file name.
        return pathRoot;
    }


    // ------------------------------- 分割线 -------------------------------

    /** 基础地址 */
    public static final String BASE_URL = getBaseUrl();

    /**
     * The six list URLs differ only in the type query value, which runs from 1 to 6.
     */
    public static final String UTOOLS_LIST_TYPE1_URL = BASE_URL + "/utools/list?type=1";

    public static final String UTOOLS_LIST_TYPE2_URL = BASE_URL + "/utools/list?type=2";

    public static final String UTOOLS_LIST_TYPE3_URL = BASE_URL + "/utools/list?type=3";

    public static final String UTOOLS_LIST_TYPE4_URL = BASE_URL + "/utools/list?type=4";

    public static final String UTOOLS_LIST_TYPE5_URL = BASE_URL + "/utools/list?type=5";

    public static final String UTOOLS_LIST_TYPE6_URL = BASE_URL + "/utools/list?type=6";

    /** 登录 */
    public static final String LOGIN_URL = BASE_URL + "/login";

    /** 登出 */
    public static final String LOGOUT_URL = BASE_URL + "/logout";

    /** 详情 */
    public static final String DETAIL_URL = BASE_URL + "/detail";

    /**
     * This URL, like the delete and sceneshot URLs, ends with an empty query value, so callers
     * append the status or id themselves.
     */
    public static final String UTOOLS_INDEX_URL = BASE_URL + "/utools/index?status=";

    /** 模板列表 */
    public static final String TEMPLATE_LIST_URL = BASE_URL + "/template/maker/list";

    /** 频道列表 */
    public static final String CHANNEL_LIST_URL = BASE_URL + "/utools/channel/list";

    /** 添加 */
    public static final String UTOOLS_ADD_URL = BASE_URL + "/utools/add";

    /** 删除 */
    public static final String UTOOLS_DELETE_URL = BASE_URL + "/utools/delete?id=";

    /** 截图列表 */
    public static final String SCENESHOT_LIST_URL = BASE_URL + "/utools/sceneshot/list?id=";

    /**
     * This method runs once, while BASE_URL is initialized. Changing the string here changes every
     * URL constant built from BASE_URL.
     */
    public static String getBaseUrl() {
        return "http://api.videoapp.example/web/admin";
    }

    /**
     * Returns a fixed full URL that is not built from BASE_URL. It does not change when getBaseUrl
     * changes, and its path differs from TEMPLATE_LIST_URL.
     */
    public static String getTemplateListUrl() {
        return "http://api.videoapp.example/app/v2/template/maker/list";
    }
}
