/*
 * Gives the picker's resource ids a second set of names under nested classes mirroring R: anim,
 * dimen, layout and id. Each constant is assigned straight from the R field of the same name, so
 * the pair always holds the same value, and a renamed or removed resource stops this class from
 * compiling. Code can write R2.id.tv_time where it would write R.id.tv_time.
 */
package com.cyranor.scan;

/**
 * Constants mirroring the resource ids from R in the same package that the picker's views use.
 * Each field copies the R entry of the same name.
 */
public final class R2 {

    /**
     * The one animation id the picker refers to.
     */
    public static final class anim {
        public static final int shake = R.anim.shake;
    }

    /**
     * Spacing between cells of the media grid.
     */
    public static final class dimen {
        public static final int media_item_spacing = R.dimen.media_item_spacing;
    }

    /**
     * Layouts the picker's fragments and list items inflate.
     */
    public static final class layout {
        public static final int fragment_media_scan = R.layout.fragment_media_scan;
        public static final int fragment_preview = R.layout.fragment_preview;
        public static final int media_content_view = R.layout.media_content_view;
        public static final int page_fragment_layout = R.layout.page_fragment_layout;
        public static final int r_multiple_item = R.layout.r_multiple_item;
    }

    /**
     * View ids looked up inside those layouts; adding a view that code reaches through R2 needs a
     * matching line here.
     */
    public static final class id {
        public static final int btn_check = R.id.btn_check;
        public static final int btn_multiple_delete = R.id.btn_multiple_delete;
        public static final int image_view = R.id.image_view;
        public static final int iv_multiple_pre = R.id.iv_multiple_pre;
        public static final int iv_play = R.id.iv_play;
        public static final int iv_preview = R.id.iv_preview;
        public static final int iv_thumbnail = R.id.iv_thumbnail;
        public static final int ll_main_title = R.id.ll_main_title;
        public static final int media_view = R.id.media_view;
        public static final int rl_media_select = R.id.rl_media_select;
        public static final int tl_tabs = R.id.tl_tabs;
        public static final int tv_media_time = R.id.tv_media_time;
        public static final int tv_media_title = R.id.tv_media_title;
        public static final int tv_selector = R.id.tv_selector;
        public static final int tv_time = R.id.tv_time;
        public static final int txt_left_title = R.id.txt_left_title;
        public static final int txt_main_title = R.id.txt_main_title;
        public static final int txt_right_title = R.id.txt_right_title;
        public static final int v_selector = R.id.v_selector;
        public static final int video_duration = R.id.video_duration;
        public static final int video_indicator = R.id.video_indicator;
        public static final int video_progress = R.id.video_progress;
        public static final int video_view = R.id.video_view;
        public static final int video_view_layout = R.id.video_view_layout;
        public static final int vp_content = R.id.vp_content;
    }
}
