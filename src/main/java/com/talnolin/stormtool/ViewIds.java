package com.talnolin.stormtool;

/**
 * Names for resource ids, equal to R's: click handlers compare them with R.id.
 */
public final class ViewIds {

    public static final int tv_news_item_title = R.id.tv_news_item_title;
    public static final int tv_news_item_desc = R.id.tv_news_item_desc;
    public static final int cb_news_item_liked = R.id.cb_news_item_liked;
    public static final int sdv_news_item_image = R.id.sdv_news_item_image;

    public static final class Styleable {
        public static final int[] SunAnimationView = R.styleable.SunAnimationView;
    }

    public static final class Id {
        public static final int tv_login_forget_pwd = R.id.tv_login_forget_pwd;
        public static final int tv_login_sign_up = R.id.tv_login_sign_up;
        public static final int btn_do_login = R.id.btn_do_login;
        public static final int et_login_user_name = R.id.et_login_user_name;
        public static final int et_login_password = R.id.et_login_password;
        public static final int rl_mine_base_info = R.id.rl_mine_base_info;
        public static final int ll_user_setting = R.id.ll_user_setting;
        public static final int ll_mine_equipment = R.id.ll_mine_equipment;
        public static final int ll_about_us = R.id.ll_about_us;
        public static final int text_mine_nickname = R.id.text_mine_nickname;
        public static final int text_mine_position = R.id.text_mine_position;
        public static final int sdv_mine_avatar = R.id.sdv_mine_avatar;
        public static final int iv_do_equipment_preview = R.id.iv_do_equipment_preview;
        public static final int rl_equipment_create_title = R.id.rl_equipment_create_title;
        public static final int tv_equipment_create_title = R.id.tv_equipment_create_title;
        public static final int iv_equipment_item_delete = R.id.iv_equipment_item_delete;
        public static final int cb_equipment_item_choose = R.id.cb_equipment_item_choose;
        public static final int tv_equipment_item_name = R.id.tv_equipment_item_name;
        public static final int sdv_equipment_item_image = R.id.sdv_equipment_item_image;
        public static final int tv_evf_preview_title_edit = R.id.tv_evf_preview_title_edit;
        public static final int iv_evf_preview_back = R.id.iv_evf_preview_back;
        public static final int iv_evf_export = R.id.iv_evf_export;
        public static final int ll_evf_preview_title_edit = R.id.ll_evf_preview_title_edit;
        public static final int s_evf_preview_save_location = R.id.s_evf_preview_save_location;
        public static final int rb_evf_preview_mode_show = R.id.rb_evf_preview_mode_show;
        public static final int rb_evf_preview_mode_qr = R.id.rb_evf_preview_mode_qr;
        public static final int tv_evf_export_date = R.id.tv_evf_export_date;
        public static final int tv_evf_export_title = R.id.tv_evf_export_title;
        public static final int tv_evf_export_date_big = R.id.tv_evf_export_date_big;
        public static final int tv_evf_export_focus = R.id.tv_evf_export_focus;
        public static final int tv_evf_lon = R.id.tv_evf_lon;
        public static final int iv_evf_location_icon = R.id.iv_evf_location_icon;
        public static final int iv_evf_export_image = R.id.iv_evf_export_image;
        public static final int tv_evf_export_qr_date = R.id.tv_evf_export_qr_date;
        public static final int tv_evf_export_qr_title = R.id.tv_evf_export_qr_title;
        public static final int tv_evf_export_qr_focus = R.id.tv_evf_export_qr_focus;
        public static final int tv_evf_export_qr_desc = R.id.tv_evf_export_qr_desc;
        public static final int iv_evf_export_qr_logo = R.id.iv_evf_export_qr_logo;
        public static final int iv_evf_export_qr_image = R.id.iv_evf_export_qr_image;
        public static final int tv_evf_export_qr_image = R.id.tv_evf_export_qr_image;
        public static final int iv_evf_preview_mode_show = R.id.iv_evf_preview_mode_show;
        public static final int iv_evf_preview_mode_qr = R.id.iv_evf_preview_mode_qr;
    }
}
