/*
 * Re-exports this package's R ids as static fields, grouped into nested classes by resource type:
 * layouts, view ids, strings, drawables and styles. Other code reads ids through these names;
 * SceneryAdapter, for example, uses them for its item layout, view lookups and selection icons.
 * Renaming a resource means updating the matching field here. Each field takes R's value when its
 * nested class is initialized.
 */
package com.tools.videobuild;

/**
 * Constants mirroring resource ids from R in the same package: each field is the R entry of the
 * same name.
 */
public final class ResourceIds {

    /**
     * Layout ids from R.layout, one field per entry with the same name.
     */
    public static final class LayoutIds {
        public static final int image_preview = R.layout.image_preview;
        public static final int item_video_mode_build_view = R.layout.item_video_mode_build_view;
        public static final int item_video_mode_create_view = R.layout.item_video_mode_create_view;
        public static final int lottie_select_item_view = R.layout.lottie_select_item_view;
        public static final int mode_create = R.layout.mode_create;
        public static final int mode_create_frament = R.layout.mode_create_frament;
        public static final int mode_login = R.layout.mode_login;
        public static final int mode_lottie_bottom_container = R.layout.mode_lottie_bottom_container;
        public static final int mode_lottie_compose = R.layout.mode_lottie_compose;
        public static final int mode_lottie_compose_fragment = R.layout.mode_lottie_compose_fragment;
        public static final int mode_lottie_select = R.layout.mode_lottie_select;
        public static final int mode_play_land_layout = R.layout.mode_play_land_layout;
        public static final int mode_play_port_layout = R.layout.mode_play_port_layout;
        public static final int scenery_shot_fragment = R.layout.scenery_shot_fragment;
        /**
         * SceneryAdapter inflates this layout for every grid cell, and its view ids below must
         * exist inside it.
         */
        public static final int scenery_shot_item_view = R.layout.scenery_shot_item_view;
        public static final int scenery_shot_node_item_view = R.layout.scenery_shot_node_item_view;
        public static final int scenery_shot_node_trans_item_view = R.layout.scenery_shot_node_trans_item_view;
        public static final int template_loading = R.layout.template_loading;
    }

    /**
     * View ids from R.id, with each field named exactly as its R entry.
     */
    public static final class ViewIds {
        public static final int ijk_surfaceView = R.id.ijk_surfaceView;
        public static final int item_duration = R.id.item_duration;
        public static final int item_name = R.id.item_name;
        public static final int item_pick = R.id.item_pick;
        public static final int item_preview = R.id.item_preview;
        /**
         * SceneryAdapter casts this view's layout params to LinearLayout.LayoutParams, so in
         * scenery_shot_item_view its parent must be a LinearLayout.
         */
        public static final int item_root = R.id.item_root;
        public static final int item_time = R.id.item_time;
        public static final int item_use = R.id.item_use;
        public static final int list_video_select = R.id.list_video_select;
        public static final int loading_dialog_progress = R.id.loading_dialog_progress;
        public static final int login_button = R.id.login_button;
        public static final int lottie_select_item_card = R.id.lottie_select_item_card;
        public static final int lottie_select_item_chcek = R.id.lottie_select_item_chcek;
        public static final int lottie_select_item_duration = R.id.lottie_select_item_duration;
        public static final int lottie_select_item_name = R.id.lottie_select_item_name;
        public static final int lottie_select_item_orientation = R.id.lottie_select_item_orientation;
        public static final int lottie_select_item_pause = R.id.lottie_select_item_pause;
        public static final int lottie_select_item_preview = R.id.lottie_select_item_preview;
        public static final int lottie_select_item_segment = R.id.lottie_select_item_segment;
        public static final int lottie_select_recycler = R.id.lottie_select_recycler;
        public static final int mode_compose_effect_pager = R.id.mode_compose_effect_pager;
        public static final int mode_compose_effect_tablayout = R.id.mode_compose_effect_tablayout;
        public static final int mode_compose_pager = R.id.mode_compose_pager;
        public static final int mode_compose_recycler = R.id.mode_compose_recycler;
        public static final int mode_compose_tablayout = R.id.mode_compose_tablayout;
        public static final int mode_duration_text = R.id.mode_duration_text;
        public static final int mode_preview_back = R.id.mode_preview_back;
        public static final int mode_segment_text = R.id.mode_segment_text;
        public static final int name = R.id.name;
        public static final int node_tip = R.id.node_tip;
        public static final int node_tip_title = R.id.node_tip_title;
        public static final int page_container = R.id.page_container;
        public static final int password = R.id.password;
        public static final int progressBar = R.id.progressBar;
        /**
         * The four sceneryshot_item_ ids for mask, name, preview and selected are looked up once
         * per inflated cell and cached in the view holder.
         */
        public static final int sceneryshot_item_mask = R.id.sceneryshot_item_mask;
        public static final int sceneryshot_item_name = R.id.sceneryshot_item_name;
        public static final int sceneryshot_item_preview = R.id.sceneryshot_item_preview;
        public static final int sceneryshot_item_selected = R.id.sceneryshot_item_selected;
        public static final int sceneryshot_list = R.id.sceneryshot_list;
        public static final int sceneryshot_node_already_done = R.id.sceneryshot_node_already_done;
        public static final int sceneryshot_node_duration = R.id.sceneryshot_node_duration;
        public static final int sceneryshot_node_item_op = R.id.sceneryshot_node_item_op;
        public static final int sceneryshot_node_item_preview = R.id.sceneryshot_node_item_preview;
        public static final int sceneryshot_node_trans_item_preview = R.id.sceneryshot_node_trans_item_preview;
        public static final int sceneryshot_node_trans_status_view = R.id.sceneryshot_node_trans_status_view;
        public static final int tablayout = R.id.tablayout;
        public static final int temp_loading_tip = R.id.temp_loading_tip;
        public static final int temp_net_layout = R.id.temp_net_layout;
        public static final int temp_net_tip = R.id.temp_net_tip;
        public static final int temp_progress = R.id.temp_progress;
        public static final int title_back_img = R.id.title_back_img;
        public static final int title_next_step = R.id.title_next_step;
        public static final int video_cover_icon = R.id.video_cover_icon;
        public static final int video_exit_icon = R.id.video_exit_icon;
        public static final int video_play_icon = R.id.video_play_icon;
        public static final int viewpager = R.id.viewpager;
    }

    /**
     * String ids from R.string; there are two entries.
     */
    public static final class StringIds {
        public static final int loading_view_neterror_tip = R.string.loading_view_neterror_tip;
        public static final int loading_view_nodata_tip = R.string.loading_view_nodata_tip;
    }

    /**
     * Drawable ids from R.drawable, one field per entry with the same name.
     */
    public static final class DrawableIds {
        /**
         * SceneryAdapter sets this as the icon background for unselected items and also hides the
         * icon with GONE.
         */
        public static final int icon_notselected = R.drawable.icon_notselected;
        /**
         * Set as the icon background on bind for selected items, while the icon and mask are made
         * visible.
         */
        public static final int icon_selected = R.drawable.icon_selected;
        public static final int mode_item_click_bg = R.drawable.mode_item_click_bg;
        public static final int mode_trans_default = R.drawable.mode_trans_default;
        public static final int mode_trans_progress = R.drawable.mode_trans_progress;
        public static final int mode_trans_progress_done = R.drawable.mode_trans_progress_done;
        public static final int mode_trans_selected = R.drawable.mode_trans_selected;
        public static final int neterror_tip = R.drawable.neterror_tip;
        public static final int screen_land = R.drawable.screen_land;
        public static final int screen_port = R.drawable.screen_port;
    }

    /**
     * Style ids from R.style; TMShowDialog is the only entry.
     */
    public static final class StyleIds {
        public static final int TMShowDialog = R.style.TMShowDialog;
    }
}
