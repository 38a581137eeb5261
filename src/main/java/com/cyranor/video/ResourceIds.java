/*
 * Re-exposes the module's generated R ids in grouped nested classes: layouts, view ids, strings,
 * one style, drawables, colors and styleable attributes. Each field takes the value of the R field
 * with the same name, so it always equals R's value in the same build. Removing or renaming a
 * resource makes the matching line fail to compile, so entries here have to change together with
 * the resource files. Adding a resource adds no entry here on its own.
 */
package com.cyranor.video;

/**
 * Constants mirroring resource ids from R in the same package. Each field copies the R entry of
 * the same name.
 */
public final class ResourceIds {

    /**
     * Layout resource ids, of the kind accepted by setContentView or LayoutInflater.inflate; each
     * one names a layout XML file.
     */
    public static final class LayoutIds {
        public static final int activity_magic_photo = R.layout.activity_magic_photo;
        public static final int activity_magic_photo_tool_crop = R.layout.activity_magic_photo_tool_crop;
        public static final int activity_template_text_edit = R.layout.activity_template_text_edit;
        public static final int activity_video_crop = R.layout.activity_video_crop;
        public static final int activity_video_edit = R.layout.activity_video_edit;
        public static final int activity_video_mode_list = R.layout.activity_video_mode_list;
        public static final int activity_video_music_select = R.layout.activity_video_music_select;
        public static final int activity_video_publish = R.layout.activity_video_publish;
        public static final int backpressed_tip_dialog = R.layout.backpressed_tip_dialog;
        public static final int fragment_magic_photo_tool = R.layout.fragment_magic_photo_tool;
        public static final int fragment_temp_video_music_select = R.layout.fragment_temp_video_music_select;
        public static final int fragment_video_mode_list = R.layout.fragment_video_mode_list;
        public static final int fragment_video_music_select = R.layout.fragment_video_music_select;
        public static final int item_paster = R.layout.item_paster;
        public static final int item_temp_video_music_select_view = R.layout.item_temp_video_music_select_view;
        public static final int item_template_divider = R.layout.item_template_divider;
        public static final int item_template_text = R.layout.item_template_text;
        public static final int item_video_bgedit_view = R.layout.item_video_bgedit_view;
        public static final int item_video_filter_view = R.layout.item_video_filter_view;
        public static final int item_video_frame_list = R.layout.item_video_frame_list;
        public static final int item_video_music_select_view = R.layout.item_video_music_select_view;
        public static final int item_video_sticker_bgedit_view = R.layout.item_video_sticker_bgedit_view;
        public static final int magic_photo_edit_item = R.layout.magic_photo_edit_item;
        public static final int mode_details_feedback_layout = R.layout.mode_details_feedback_layout;
        public static final int mode_details_layout = R.layout.mode_details_layout;
        public static final int pager_magic_item = R.layout.pager_magic_item;
        public static final int pager_magic_tool_item = R.layout.pager_magic_tool_item;
        public static final int pop_paster_view = R.layout.pop_paster_view;
        public static final int sceneshot_tip_dialog = R.layout.sceneshot_tip_dialog;
        public static final int video_cover_select = R.layout.video_cover_select;
        public static final int video_mode_list_item_new = R.layout.video_mode_list_item_new;
    }

    /**
     * View ids from R.id, used with findViewById. One id value is shared by every layout that
     * declares the same name, so the value alone does not say which layout it belongs to. A lookup
     * only finds views inside the hierarchy it is run on.
     */
    public static final class ViewIds {
        public static final int bt_use = R.id.bt_use;
        public static final int btn_add = R.id.btn_add;
        public static final int btn_mask_ok = R.id.btn_mask_ok;
        public static final int btn_return = R.id.btn_return;
        public static final int cancel = R.id.cancel;
        public static final int cb_frame_down = R.id.cb_frame_down;
        public static final int cb_frame_play = R.id.cb_frame_play;
        public static final int cb_frame_save = R.id.cb_frame_save;
        public static final int cb_frame_up = R.id.cb_frame_up;
        public static final int cb_mode_alpha = R.id.cb_mode_alpha;
        public static final int cb_mode_delete = R.id.cb_mode_delete;
        public static final int cb_mode_drag_point = R.id.cb_mode_drag_point;
        public static final int cb_mode_move = R.id.cb_mode_move;
        public static final int cb_mode_rotate = R.id.cb_mode_rotate;
        public static final int cb_mode_scale_x = R.id.cb_mode_scale_x;
        public static final int cb_mode_scale_xy = R.id.cb_mode_scale_xy;
        public static final int cb_mode_scale_y = R.id.cb_mode_scale_y;
        public static final int confirm = R.id.confirm;
        public static final int cut_bar = R.id.cut_bar;
        public static final int desc_num = R.id.desc_num;
        public static final int download = R.id.download;
        public static final int editText = R.id.editText;
        public static final int edt_key_node_id = R.id.edt_key_node_id;
        public static final int edt_mask_height = R.id.edt_mask_height;
        public static final int edt_mask_left = R.id.edt_mask_left;
        public static final int edt_mask_top = R.id.edt_mask_top;
        public static final int edt_mask_width = R.id.edt_mask_width;
        public static final int edt_node_id_apply = R.id.edt_node_id_apply;
        public static final int edt_node_id_apply_fromTxt = R.id.edt_node_id_apply_fromTxt;
        public static final int edt_node_id_from = R.id.edt_node_id_from;
        public static final int edt_node_id_interpolation = R.id.edt_node_id_interpolation;
        public static final int edt_node_id_inverse = R.id.edt_node_id_inverse;
        public static final int edt_node_id_to = R.id.edt_node_id_to;
        public static final int fl_contain = R.id.fl_contain;
        public static final int fl_layer = R.id.fl_layer;
        public static final int fl_root = R.id.fl_root;
        public static final int fl_stickers = R.id.fl_stickers;
        public static final int fragment_content = R.id.fragment_content;
        public static final int imageView = R.id.imageView;
        public static final int input_desc = R.id.input_desc;
        public static final int item_bgedit_bg = R.id.item_bgedit_bg;
        public static final int item_bgedit_image = R.id.item_bgedit_image;
        public static final int item_bgedit_layout = R.id.item_bgedit_layout;
        public static final int item_bgedit_root = R.id.item_bgedit_root;
        public static final int item_bgedit_tx = R.id.item_bgedit_tx;
        public static final int item_filter_check = R.id.item_filter_check;
        public static final int item_filter_image = R.id.item_filter_image;
        public static final int item_filter_mask = R.id.item_filter_mask;
        public static final int item_filter_name = R.id.item_filter_name;
        public static final int item_filter_root = R.id.item_filter_root;
        public static final int iv_bg = R.id.iv_bg;
        public static final int iv_foreground = R.id.iv_foreground;
        public static final int iv_main = R.id.iv_main;
        public static final int iv_nodeGroupId = R.id.iv_nodeGroupId;
        public static final int iv_nodeID = R.id.iv_nodeID;
        public static final int iv_prew = R.id.iv_prew;
        public static final int ivw_to2 = R.id.ivw_to2;
        public static final int layout_item_music = R.id.layout_item_music;
        public static final int ll = R.id.ll;
        public static final int ll_input_mask_rect = R.id.ll_input_mask_rect;
        public static final int ll_template_text = R.id.ll_template_text;
        public static final int ll_video_cut = R.id.ll_video_cut;
        public static final int loading_dialog_progress = R.id.loading_dialog_progress;
        public static final int loading_img_tip = R.id.loading_img_tip;
        public static final int mViewPager = R.id.mViewPager;
        public static final int md_list = R.id.md_list;
        public static final int mode_card_layout = R.id.mode_card_layout;
        public static final int mode_cover_icon = R.id.mode_cover_icon;
        public static final int mode_download = R.id.mode_download;
        public static final int mode_download_layout = R.id.mode_download_layout;
        public static final int mode_download_progress = R.id.mode_download_progress;
        public static final int mode_ijk_surfaceView = R.id.mode_ijk_surfaceView;
        public static final int mode_item_cover = R.id.mode_item_cover;
        public static final int mode_item_name = R.id.mode_item_name;
        public static final int mode_item_use = R.id.mode_item_use;
        public static final int mode_play_icon = R.id.mode_play_icon;
        public static final int mode_play_layout = R.id.mode_play_layout;
        public static final int mode_preview_desc = R.id.mode_preview_desc;
        public static final int mode_preview_exit = R.id.mode_preview_exit;
        public static final int mode_preview_make = R.id.mode_preview_make;
        public static final int mode_preview_name = R.id.mode_preview_name;
        public static final int mode_preview_section = R.id.mode_preview_section;
        public static final int mode_update = R.id.mode_update;
        public static final int music_cover = R.id.music_cover;
        public static final int music_list = R.id.music_list;
        public static final int music_play = R.id.music_play;
        public static final int pasterview = R.id.pasterview;
        public static final int progressBar = R.id.progressBar;
        public static final int recycler_view = R.id.recycler_view;
        public static final int rl_dialog_progress = R.id.rl_dialog_progress;
        public static final int rl_video_preview = R.id.rl_video_preview;
        public static final int rv_list = R.id.rv_list;
        public static final int seekBar2 = R.id.seekBar2;
        public static final int select_cover_back = R.id.select_cover_back;
        public static final int select_cover_btn = R.id.select_cover_btn;
        public static final int tablayout = R.id.tablayout;
        public static final int template_texts = R.id.template_texts;
        public static final int tv_clean = R.id.tv_clean;
        public static final int tv_current_time = R.id.tv_current_time;
        public static final int tv_miao = R.id.tv_miao;
        public static final int tv_music_artist = R.id.tv_music_artist;
        public static final int tv_music_duration = R.id.tv_music_duration;
        public static final int tv_music_name = R.id.tv_music_name;
        public static final int tv_progress = R.id.tv_progress;
        public static final int tv_show = R.id.tv_show;
        public static final int tv_template = R.id.tv_template;
        public static final int tv_tishi = R.id.tv_tishi;
        public static final int video_bgedit_recycler = R.id.video_bgedit_recycler;
        public static final int video_crop_back = R.id.video_crop_back;
        public static final int video_crop_ok = R.id.video_crop_ok;
        public static final int video_feedback_nosense = R.id.video_feedback_nosense;
        public static final int video_feedback_statisy = R.id.video_feedback_statisy;
        public static final int video_feedback_unstatisy = R.id.video_feedback_unstatisy;
        public static final int video_message_edit = R.id.video_message_edit;
        public static final int video_message_num_tip = R.id.video_message_num_tip;
        public static final int video_publish_back = R.id.video_publish_back;
        public static final int video_publish_cover = R.id.video_publish_cover;
        public static final int video_publish_to_server = R.id.video_publish_to_server;
        public static final int video_save_to_local = R.id.video_save_to_local;
        public static final int video_save_to_local_img = R.id.video_save_to_local_img;
        public static final int video_save_to_local_tv = R.id.video_save_to_local_tv;
        public static final int viewpager = R.id.viewpager;
    }

    /**
     * String resource ids. They are ints, not text, so they must be resolved with getString or
     * passed to a method that takes a resource id, such as setText(int).
     */
    public static final class StringIds {
        public static final int loading_view_loading_tip = R.string.loading_view_loading_tip;
        public static final int loading_view_neterror_tip = R.string.loading_view_neterror_tip;
        public static final int loading_view_nodata_tip = R.string.loading_view_nodata_tip;
        public static final int video_feedback_no_content = R.string.video_feedback_no_content;
        public static final int video_publish_back_press = R.string.video_publish_back_press;
        public static final int video_publish_feedback_failed = R.string.video_publish_feedback_failed;
        public static final int video_publish_feedback_success = R.string.video_publish_feedback_success;
        public static final int video_publish_in_progress = R.string.video_publish_in_progress;
    }

    /**
     * A style resource id, usable wherever a theme or style resource id is taken; the int itself
     * holds no attribute values.
     */
    public static final class StyleIds {
        public static final int VideoTMShowDialog = R.style.VideoTMShowDialog;
    }

    /**
     * Drawable resource ids, resolved with ContextCompat.getDrawable or passed to a method taking
     * a resource id, such as setImageResource.
     */
    public static final class DrawableIds {
        public static final int filter_none = R.drawable.filter_none;
        public static final int iv_magic_add = R.drawable.iv_magic_add;
        public static final int iv_magic_replace = R.drawable.iv_magic_replace;
        public static final int mode_item_default = R.drawable.mode_item_default;
        public static final int mode_no_category_tip = R.drawable.mode_no_category_tip;
        public static final int music_loading_anim = R.drawable.music_loading_anim;
        public static final int music_no_category_tip = R.drawable.music_no_category_tip;
        public static final int neterror_tip = R.drawable.neterror_tip;
        public static final int pause_bt = R.drawable.pause_bt;
        public static final int play_bt = R.drawable.play_bt;
    }

    /**
     * Color resource ids, not ARGB values. Resolve them with ContextCompat.getColor before passing
     * them to a method that expects a color int; otherwise the id number itself is used as the
     * color.
     */
    public static final class ColorIds {
        public static final int colorAccent = R.color.colorAccent;
        public static final int colorPrimary = R.color.colorPrimary;
        public static final int mode_compose_black = R.color.mode_compose_black;
        public static final int video_editor_filter_selected_color = R.color.video_editor_filter_selected_color;
        public static final int video_editor_filter_unselect_color = R.color.video_editor_filter_unselect_color;
    }

    /**
     * Two kinds of entry: the int[] fields list the attributes to read with
     * obtainStyledAttributes, and the int fields are indexes into the resulting TypedArray. An
     * index is valid only for the TypedArray obtained with the array of the same prefix.
     */
    public static final class Styleable {
        /**
         * Refers to the same array object as R.styleable.SquareProcessView, not a copy, so writing
         * into it would also change R's array.
         */
        public static final int[] SquareProcessView = R.styleable.SquareProcessView;
        /**
         * Index into a TypedArray obtained with SquareProcessView; the attribute is spelled
         * currentPogress, and layout XML must use that exact spelling.
         */
        public static final int SquareProcessView_currentPogress = R.styleable.SquareProcessView_currentPogress;
        public static final int SquareProcessView_progressColor = R.styleable.SquareProcessView_progressColor;
        public static final int SquareProcessView_squareBgColor = R.styleable.SquareProcessView_squareBgColor;
        public static final int SquareProcessView_strokeColor = R.styleable.SquareProcessView_strokeColor;
        /**
         * The attribute is spelled strokeWith; a differently spelled name in layout XML would be a
         * different attribute that this index does not read.
         */
        public static final int SquareProcessView_strokeWith = R.styleable.SquareProcessView_strokeWith;
        /**
         * Shares its array object with R in the same way; the WaveCutView_ indexes below apply
         * only to a TypedArray obtained with this array.
         */
        public static final int[] WaveCutView = R.styleable.WaveCutView;
        public static final int WaveCutView_defaultColor = R.styleable.WaveCutView_defaultColor;
        /**
         * WaveCutView_height and WaveCutView_width index custom attributes of WaveCutView,
         * separate from layout_height and layout_width.
         */
        public static final int WaveCutView_height = R.styleable.WaveCutView_height;
        public static final int WaveCutView_selectedColor = R.styleable.WaveCutView_selectedColor;
        public static final int WaveCutView_width = R.styleable.WaveCutView_width;
    }
}
