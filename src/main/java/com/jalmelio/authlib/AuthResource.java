/*
 * Gives this package a single place to read resource ids, grouped by resource type in nested
 * classes named as in R. AuthResource.id.toolbar therefore names the same value as R.id.toolbar.
 * Each field is set once, when its nested class is initialized, from the R field of the same name,
 * and nothing here computes or changes a value. Every entry needs a matching R field, or this
 * class fails to compile.
 */
package com.jalmelio.authlib;

/**
 * authlib's resource ids under the name its views and screens use: each field is the R field
 * of the same name.
 */
public final class AuthResource {
    /**
     * The nested class names are lowercase to match R's, so a reference reads the same once R is
     * replaced by AuthResource.
     */
    public static final class anim {
        public static final int mx_account_shake = R.anim.mx_account_shake;
    }
    /**
     * These hold drawable resource ids, not loaded drawables; a caller still resolves them through
     * a Context's resources or a method that accepts a resource id.
     */
    public static final class drawable {
        public static final int common_neterror_tip = R.drawable.common_neterror_tip;
        public static final int jianbian = R.drawable.jianbian;
        public static final int mx_account_icon_eye_normal = R.drawable.mx_account_icon_eye_normal;
        public static final int mx_account_icon_eye_pressed = R.drawable.mx_account_icon_eye_pressed;
        public static final int save_to_local = R.drawable.save_to_local;
        public static final int share_circle = R.drawable.share_circle;
        public static final int share_qq = R.drawable.share_qq;
        public static final int share_qzone = R.drawable.share_qzone;
        public static final int share_sina = R.drawable.share_sina;
        public static final int share_weixin = R.drawable.share_weixin;
    }
    /**
     * These are view ids for findViewById. Each works only on a view tree inflated from a layout
     * that declares that id; elsewhere the lookup returns null.
     */
    public static final class id {
        public static final int btnSubmit = R.id.btnSubmit;
        public static final int btn_cancel = R.id.btn_cancel;
        public static final int btn_next = R.id.btn_next;
        public static final int btn_send_verifycode = R.id.btn_send_verifycode;
        public static final int common_loading_img_tip = R.id.common_loading_img_tip;
        public static final int common_netErrAndLoad = R.id.common_netErrAndLoad;
        public static final int common_progressBar = R.id.common_progressBar;
        public static final int common_tv_progress = R.id.common_tv_progress;
        public static final int editorPart1 = R.id.editorPart1;
        public static final int editorPart2 = R.id.editorPart2;
        public static final int edt_name = R.id.edt_name;
        public static final int edt_password = R.id.edt_password;
        public static final int edt_password_old = R.id.edt_password_old;
        public static final int edt_verify_code = R.id.edt_verify_code;
        public static final int fragmentContainer = R.id.fragmentContainer;
        public static final int item_message = R.id.item_message;
        public static final int item_title = R.id.item_title;
        public static final int iv_name_clear = R.id.iv_name_clear;
        public static final int iv_pwd_clear = R.id.iv_pwd_clear;
        public static final int iv_visible = R.id.iv_visible;
        public static final int loginProgress = R.id.loginProgress;
        public static final int mainView = R.id.mainView;
        public static final int netErrAndLoad = R.id.netErrAndLoad;
        public static final int newPassword = R.id.newPassword;
        public static final int nickname = R.id.nickname;
        public static final int oldPassword = R.id.oldPassword;
        public static final int progressBar = R.id.progressBar;
        public static final int qqBtn = R.id.qqBtn;
        public static final int registerBtn = R.id.registerBtn;
        public static final int sharetop = R.id.sharetop;
        public static final int slogan = R.id.slogan;
        public static final int t_sharegridview = R.id.t_sharegridview;
        public static final int textNumCount = R.id.textNumCount;
        public static final int title_bar = R.id.title_bar;
        public static final int title_bar_left_btn = R.id.title_bar_left_btn;
        public static final int title_bar_right_btn = R.id.title_bar_right_btn;
        public static final int title_bar_title = R.id.title_bar_title;
        public static final int toolbar = R.id.toolbar;
        public static final int toolbarSubmit = R.id.toolbarSubmit;
        public static final int toolbarTitle = R.id.toolbarTitle;
        public static final int tv_cancel = R.id.tv_cancel;
        public static final int tv_content = R.id.tv_content;
        public static final int tv_ok = R.id.tv_ok;
        public static final int tv_title = R.id.tv_title;
        public static final int umeng_socialize_shareboard_image = R.id.umeng_socialize_shareboard_image;
        public static final int umeng_socialize_shareboard_pltform_name = R.id.umeng_socialize_shareboard_pltform_name;
        public static final int webview = R.id.webview;
        public static final int weiboBtn = R.id.weiboBtn;
        public static final int weixinBtn = R.id.weixinBtn;
    }
    /**
     * These are layout resource ids for inflating views or setting an activity's content.
     */
    public static final class layout {
        public static final int mx_account_activity_manger_info_item = R.layout.mx_account_activity_manger_info_item;
        public static final int mx_account_activity_verify_password = R.layout.mx_account_activity_verify_password;
        public static final int mx_account_dialog_tip = R.layout.mx_account_dialog_tip;
        public static final int mx_account_edit_text_account = R.layout.mx_account_edit_text_account;
        public static final int mx_account_edit_text_password = R.layout.mx_account_edit_text_password;
        public static final int mx_account_edit_text_verify_code = R.layout.mx_account_edit_text_verify_code;
        public static final int mxauth_fragment_modify_nickname = R.layout.mxauth_fragment_modify_nickname;
        public static final int mxauth_fragment_modify_password = R.layout.mxauth_fragment_modify_password;
        public static final int mxauth_fragment_modify_slogan = R.layout.mxauth_fragment_modify_slogan;
        public static final int mxauth_fragment_webview = R.layout.mxauth_fragment_webview;
        public static final int mxauth_login_activity = R.layout.mxauth_login_activity;
        public static final int mxauth_profile_activity = R.layout.mxauth_profile_activity;
        public static final int mxauth_profile_editor_activity = R.layout.mxauth_profile_editor_activity;
        public static final int share_activity = R.layout.share_activity;
        public static final int share_item = R.layout.share_item;
        public static final int title_bar = R.layout.title_bar;
        public static final int yy_webview_activity_h5 = R.layout.yy_webview_activity_h5;
    }
    /**
     * These are string resource ids. The text is chosen for the current locale when a Context
     * resolves the id, not when this field is read.
     */
    public static final class string {
        public static final int common_loading_view_loading_tip = R.string.common_loading_view_loading_tip;
        public static final int common_loading_view_neterror_tip = R.string.common_loading_view_neterror_tip;
        public static final int mx_account_hint_password_old = R.string.mx_account_hint_password_old;
        public static final int mx_account_hint_phone = R.string.mx_account_hint_phone;
        public static final int mx_account_invalid_phonenum = R.string.mx_account_invalid_phonenum;
        public static final int mx_account_send_success = R.string.mx_account_send_success;
        public static final int mx_account_verify_password_fail = R.string.mx_account_verify_password_fail;
        public static final int mx_account_verify_password_success = R.string.mx_account_verify_password_success;
        public static final int share_QQ = R.string.share_QQ;
        public static final int share_QQZone = R.string.share_QQZone;
        public static final int share_SinaWeibo = R.string.share_SinaWeibo;
        public static final int share_WeChat = R.string.share_WeChat;
        public static final int share_WeChatCircle = R.string.share_WeChatCircle;
        public static final int share_fail = R.string.share_fail;
        public static final int share_no_app = R.string.share_no_app;
        public static final int share_success = R.string.share_success;
    }
    /**
     * Each int[] lists one custom view's attributes for obtainStyledAttributes. Each int field
     * after it is an index into that array, used with the returned TypedArray's getters.
     */
    public static final class styleable {
        /**
         * This holds the same array object as R's field, not a copy, so changing an element here
         * would change R's array as well.
         */
        public static final int[] AccountInfoItemView = R.styleable.AccountInfoItemView;
        /**
         * Together with the next field, this gives the indexes of the two AccountInfoItemView
         * attributes in the array above.
         */
        public static final int AccountInfoItemView_message = R.styleable.AccountInfoItemView_message;
        public static final int AccountInfoItemView_title = R.styleable.AccountInfoItemView_title;
        /**
         * The three fields that follow are indexes into this array, one for each layout_ignore
         * attribute.
         */
        public static final int[] InsettableFrameLayout_Layout = R.styleable.InsettableFrameLayout_Layout;
        public static final int InsettableFrameLayout_Layout_layout_ignoreBottomInsets = R.styleable.InsettableFrameLayout_Layout_layout_ignoreBottomInsets;
        public static final int InsettableFrameLayout_Layout_layout_ignoreInsets = R.styleable.InsettableFrameLayout_Layout_layout_ignoreInsets;
        public static final int InsettableFrameLayout_Layout_layout_ignoreTopInsets = R.styleable.InsettableFrameLayout_Layout_layout_ignoreTopInsets;
        /**
         * The two indexes that follow point into this array.
         */
        public static final int[] MxEditText = R.styleable.MxEditText;
        public static final int MxEditText_hint = R.styleable.MxEditText_hint;
        public static final int MxEditText_verify_code_type = R.styleable.MxEditText_verify_code_type;
        /**
         * The six TilteBar_ fields below index into this array, one per title bar attribute.
         */
        public static final int[] TilteBar = R.styleable.TilteBar;
        public static final int TilteBar_left_btn_background = R.styleable.TilteBar_left_btn_background;
        public static final int TilteBar_right_btn_background = R.styleable.TilteBar_right_btn_background;
        public static final int TilteBar_right_btn_text = R.styleable.TilteBar_right_btn_text;
        public static final int TilteBar_title_text = R.styleable.TilteBar_title_text;
        public static final int TilteBar_title_text_color = R.styleable.TilteBar_title_text_color;
        public static final int TilteBar_title_text_size = R.styleable.TilteBar_title_text_size;
    }
}
