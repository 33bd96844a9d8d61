package cn.ixtato.player;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int base_fade_in=0x7f040000;
        public static final int base_fade_out=0x7f040001;
        public static final int base_push_down_in=0x7f040002;
        public static final int base_push_down_out=0x7f040003;
        public static final int base_push_left_in=0x7f040004;
        public static final int base_push_left_out=0x7f040005;
        public static final int base_push_right_in=0x7f040006;
        public static final int base_push_right_out=0x7f040007;
        public static final int base_push_up_in=0x7f040008;
        public static final int base_push_up_out=0x7f040009;
        public static final int cycle_7=0x7f04000a;
        public static final int danchu=0x7f04000b;
        public static final int fade=0x7f04000c;
        public static final int fade_in=0x7f04000d;
        public static final int fade_out=0x7f04000e;
        public static final int hold=0x7f040010;
        public static final int push_down_in=0x7f040011;
        public static final int push_down_out=0x7f040012;
        public static final int push_left_in=0x7f040013;
        public static final int push_left_out=0x7f040014;
        public static final int push_right_in=0x7f040015;
        public static final int push_right_out=0x7f040016;
        public static final int push_up_in=0x7f040017;
        public static final int push_up_out=0x7f040018;
        public static final int quickaction=0x7f040019;
        public static final int quickaction_above_enter=0x7f04001a;
        public static final int quickaction_above_exit=0x7f04001b;
        public static final int quickaction_below_enter=0x7f04001c;
        public static final int quickaction_below_exit=0x7f04001d;
        public static final int rotate=0x7f04001e;
        public static final int shake=0x7f040021;
    }
    public static final class dimen {
        /** 皮肤宽度
         */
        public static final int controller_left_width=0x7f070024;
        /** 时移，手势操作打断正常操作的间隙
         */
        public static final int distance_call_to_slide=0x7f07000e;
        /** 广告图片高度
         */
        public static final int photo_ad_height=0x7f07001f;
        /** 广告关闭按钮边界
         */
        public static final int photo_ad_margin_left=0x7f07001d;
        public static final int photo_ad_margin_top=0x7f07001c;
        /** 广告图片宽度
         */
        public static final int photo_ad_width=0x7f07001e;
        public static final int play_mode_layout_width=0x7f07000b;
        public static final int text_size_eight=0x7f070018;
        public static final int text_size_elev=0x7f07001b;
        public static final int text_size_five=0x7f070015;
        public static final int text_size_four=0x7f070014;
        public static final int text_size_nine=0x7f070019;
        public static final int text_size_one=0x7f070011;
        public static final int text_size_seven=0x7f070017;
        public static final int text_size_six=0x7f070016;
        public static final int text_size_ten=0x7f07001a;
        public static final int text_size_three=0x7f070013;
        public static final int text_size_two=0x7f070012;
        public static final int text_size_zero=0x7f07000f;
        public static final int text_size_zero1=0x7f070010;
        /** 时移时间，节目单，刻度尺，进度条 间隔
         */
        public static final int time_shift_epg_layout_height=0x7f070005;
        public static final int time_shift_ruler_layout_height=0x7f070006;
        public static final int time_shift_seek_layout_height=0x7f070007;
        public static final int time_shift_time_layout_margin=0x7f070008;
        /** 刻度尺distance
         */
        public static final int timeshift_scale_gap=0x7f07000a;
        public static final int timeshift_seekbar_height=0x7f070009;
        public static final int video_title_full_max_width=0x7f07000c;
        public static final int video_title_half_max_width=0x7f07000d;
        public static final int volume_height_horizontal=0x7f070021;
        public static final int volume_height_vertical=0x7f070022;
        public static final int volume_padding=0x7f070023;
        public static final int volume_width=0x7f070020;
    }
    public static final class drawable {
        public static final int bg_bite_normal=0x7f02000b;
        public static final int bg_bite_press=0x7f02000c;
        public static final int bg_bite_selector=0x7f02000d;
        public static final int bg_bite_triangle_selector=0x7f02000e;
        public static final int bg_epg_text=0x7f020010;
        public static final int bg_playmode_selector=0x7f020014;
        public static final int bg_triangle_selector=0x7f020017;
        public static final int ic_launcher=0x7f02005a;
        public static final int live_big_timeshift_progress_bar=0x7f020090;
        public static final int live_big_timeshift_progress_thumb=0x7f020091;
        public static final int live_big_timeshift_time_lable=0x7f020092;
        public static final int player_ad_close_icon=0x7f02009f;
        public static final int player_back=0x7f0200a0;
        public static final int player_bg_controller=0x7f0200a1;
        public static final int player_btn_share=0x7f0200a2;
        public static final int player_divder_left_line=0x7f0200a3;
        public static final int player_fav_off=0x7f0200a4;
        public static final int player_fav_on=0x7f0200a5;
        public static final int player_fullscreen_normal=0x7f0200a6;
        public static final int player_fullscreen_press=0x7f0200a7;
        public static final int player_fullscreen_selector=0x7f0200a8;
        public static final int player_listview_diviline=0x7f0200a9;
        public static final int player_live_timeshift_progress_thumb_pic=0x7f0200aa;
        public static final int player_live_timeshift_zoom_in=0x7f0200ab;
        public static final int player_live_timeshift_zoom_out=0x7f0200ac;
        public static final int player_next=0x7f0200ad;
        public static final int player_pause=0x7f0200ae;
        public static final int player_play=0x7f0200af;
        public static final int player_previous=0x7f0200b0;
        public static final int player_progress_drawable_play=0x7f0200b1;
        public static final int player_progress_drawable_volume_horizontal=0x7f0200b2;
        public static final int player_progress_drawable_volume_vertical=0x7f0200b3;
        public static final int player_thumb_icon=0x7f0200b4;
        public static final int player_thumb_transport=0x7f0200b5;
        public static final int player_thumb_volume=0x7f0200b6;
        public static final int player_triangle_bottom=0x7f0200b7;
        public static final int player_triangle_top=0x7f0200b8;
        public static final int player_volume_bg=0x7f0200b9;
        public static final int player_volume_selector=0x7f0200ba;
        public static final int player_volumn_normal=0x7f0200bb;
        public static final int player_volumn_press=0x7f0200bc;
    }
    public static final class integer {
        public static final int push_translate_duration=0x7f0b0000;
    }
    public static final class layout {
        public static final int activity_main=0x7f030009;
        public static final int player_ad_layout=0x7f03002f;
        public static final int player_control_halfscreen=0x7f030030;
        public static final int player_control_live_fullscreen=0x7f030031;
        public static final int player_control_vod_fullscreen=0x7f030032;
        public static final int player_frag_layout=0x7f030033;
        public static final int player_gesture_layout=0x7f030034;
        public static final int player_main_activity=0x7f030035;
        public static final int player_mode_item_view=0x7f030036;
        public static final int player_timeshift=0x7f030037;
        public static final int player_volume_layout=0x7f030038;
    }
    public static final class string {
        public static final int action_settings=0x7f080008;
        public static final int ad_photo_exception=0x7f08001a;
        public static final int ad_time_left=0x7f08001b;
        public static final int ad_url_null=0x7f080019;
        public static final int app_name=0x7f080006;
        public static final int error_exception=0x7f08001f;
        /** 未获取对应的真实播放地址
         */
        public static final int error_get_play_info_null=0x7f080024;
        /** 版权不支持
         */
        public static final int error_invalid_copyright=0x7f080025;
        public static final int error_liveinfo_null=0x7f080023;
        public static final int error_net_data_time_out=0x7f080021;
        public static final int error_net_exception=0x7f080020;
        /** 当前直播时间为
         */
        public static final int error_not_support_timeshift1=0x7f08001c;
        public static final int error_not_support_timeshift2=0x7f08001d;
        /** 专享直播流未购买无法播放!
         */
        public static final int error_not_support_timeshift3=0x7f08001e;
        /** -1播放的path为空
         */
        public static final int error_path_null=0x7f080022;
        public static final int hello_world=0x7f080007;
        public static final int p2p_ing=0x7f080014;
        public static final int p2p_init=0x7f080015;
        public static final int player_fav_off=0x7f080029;
        public static final int player_fav_on=0x7f080028;
        public static final int player_mode_auto=0x7f080012;
        public static final int player_mode_auto_text=0x7f080013;
        public static final int player_mode_hd=0x7f08000f;
        public static final int player_mode_pd=0x7f080010;
        public static final int player_mode_sd=0x7f08000e;
        public static final int player_mode_ts=0x7f08000d;
        public static final int player_mode_uhd=0x7f080011;
        public static final int player_share=0x7f08002a;
        public static final int request_url_null=0x7f080016;
        public static final int server_data_exception=0x7f080018;
        public static final int server_data_null=0x7f080017;
        public static final int switch_play_mode=0x7f080027;
        public static final int timeshift_renew_live=0x7f080026;
        public static final int videoview_error_button=0x7f08000c;
        public static final int videoview_error_text_invalid_progressive_playback=0x7f08000a;
        public static final int videoview_error_text_unknown=0x7f08000b;
        public static final int videoview_error_title=0x7f080009;
    }
    public static final class color {
        public static final int aliceblue=0x7f0a0034;
        public static final int antiquewhite=0x7f0a002a;
        public static final int aqua=0x7f0a008a;
        public static final int aquamarine=0x7f0a006b;
        public static final int azure=0x7f0a0032;
        public static final int beige=0x7f0a002f;
        public static final int bisque=0x7f0a0015;
        public static final int black=0x7f0a0099;
        public static final int blanchedalmond=0x7f0a0013;
        public static final int blue=0x7f0a0095;
        public static final int blueviolet=0x7f0a0063;
        public static final int brown=0x7f0a0058;
        public static final int burlywood=0x7f0a003c;
        public static final int cadetblue=0x7f0a0079;
        public static final int chartreuse=0x7f0a006c;
        public static final int chocolate=0x7f0a0047;
        public static final int coral=0x7f0a001f;
        public static final int cornflowerblue=0x7f0a0078;
        public static final int cornsilk=0x7f0a000f;
        public static final int crimson=0x7f0a003f;
        public static final int cyan=0x7f0a008b;
        public static final int darkblue=0x7f0a0097;
        public static final int darkcyan=0x7f0a0091;
        public static final int darkgoldenrod=0x7f0a004f;
        public static final int darkgray=0x7f0a0056;
        public static final int darkgreen=0x7f0a0094;
        public static final int darkgrey=0x7f0a0057;
        public static final int darkkhaki=0x7f0a004c;
        public static final int darkmagenta=0x7f0a0061;
        public static final int darkolivegreen=0x7f0a007a;
        public static final int darkorange=0x7f0a001e;
        public static final int darkorchid=0x7f0a005a;
        public static final int darkred=0x7f0a0062;
        public static final int darksalmon=0x7f0a0039;
        public static final int darkseagreen=0x7f0a005f;
        public static final int darkslateblue=0x7f0a007d;
        public static final int darkslategray=0x7f0a0083;
        public static final int darkslategrey=0x7f0a0084;
        public static final int darkturquoise=0x7f0a008f;
        public static final int darkviolet=0x7f0a005c;
        public static final int deeppink=0x7f0a0023;
        public static final int deepskyblue=0x7f0a0090;
        public static final int dimgray=0x7f0a0075;
        public static final int dimgrey=0x7f0a0076;
        public static final int dodgerblue=0x7f0a0088;
        public static final int firebrick=0x7f0a0050;
        public static final int floralwhite=0x7f0a000d;
        public static final int forestgreen=0x7f0a0086;
        public static final int fuchsia=0x7f0a0024;
        public static final int gainsboro=0x7f0a003e;
        public static final int ghostwhite=0x7f0a002c;
        public static final int gold=0x7f0a0019;
        public static final int goldenrod=0x7f0a0041;
        public static final int gray=0x7f0a0066;
        public static final int graywhite=0x7f0a0008;
        public static final int green=0x7f0a0093;
        public static final int greenyellow=0x7f0a0054;
        public static final int grey=0x7f0a0067;
        public static final int half_transparent=0x7f0a0006;
        public static final int honeydew=0x7f0a0033;
        public static final int hotpink=0x7f0a0020;
        public static final int indianred=0x7f0a0049;
        public static final int indigo=0x7f0a007b;
        /** 选中态
         */
        public static final int item_selected=0x7f0a0003;
        public static final int ivory=0x7f0a0009;
        public static final int khaki=0x7f0a0035;
        public static final int lavender=0x7f0a003a;
        public static final int lavenderblush=0x7f0a0011;
        public static final int lawngreen=0x7f0a006d;
        public static final int lemonchiffon=0x7f0a000e;
        public static final int lightblue=0x7f0a0055;
        public static final int lightcoral=0x7f0a0036;
        public static final int lightcyan=0x7f0a003b;
        public static final int lightgoldenrodyellow=0x7f0a0028;
        public static final int lightgray=0x7f0a0044;
        public static final int lightgreen=0x7f0a005e;
        public static final int lightgrey=0x7f0a0045;
        public static final int lightpink=0x7f0a001b;
        public static final int lightsalmon=0x7f0a001d;
        public static final int lightseagreen=0x7f0a0087;
        public static final int lightskyblue=0x7f0a0064;
        public static final int lightslategray=0x7f0a006f;
        public static final int lightslategrey=0x7f0a0070;
        public static final int lightsteelblue=0x7f0a0052;
        public static final int lightyellow=0x7f0a000a;
        public static final int lime=0x7f0a008d;
        public static final int limegreen=0x7f0a0082;
        public static final int linen=0x7f0a0029;
        public static final int magenta=0x7f0a0025;
        public static final int maroon=0x7f0a006a;
        public static final int mediumaquamarine=0x7f0a0077;
        public static final int mediumblue=0x7f0a0096;
        public static final int mediumorchid=0x7f0a004e;
        public static final int mediumpurple=0x7f0a005d;
        public static final int mediumseagreen=0x7f0a0081;
        public static final int mediumslateblue=0x7f0a006e;
        public static final int mediumspringgreen=0x7f0a008e;
        public static final int mediumturquoise=0x7f0a007c;
        public static final int mediumvioletred=0x7f0a004a;
        public static final int midnightblue=0x7f0a0089;
        public static final int mintcream=0x7f0a002d;
        public static final int mistyrose=0x7f0a0014;
        public static final int moccasin=0x7f0a0016;
        public static final int navajowhite=0x7f0a0017;
        public static final int navy=0x7f0a0098;
        public static final int oldlace=0x7f0a0027;
        public static final int olive=0x7f0a0068;
        public static final int olivedrab=0x7f0a0073;
        /** 橙色
         */
        public static final int orange=0x7f0a001c;
        public static final int orangered=0x7f0a0022;
        public static final int orchid=0x7f0a0042;
        public static final int palegoldenrod=0x7f0a0037;
        public static final int palegreen=0x7f0a005b;
        public static final int paleturquoise=0x7f0a0053;
        public static final int palevioletred=0x7f0a0040;
        public static final int papayawhip=0x7f0a0012;
        public static final int peachpuff=0x7f0a0018;
        public static final int peru=0x7f0a0048;
        public static final int pink=0x7f0a001a;
        /** 播放时间的颜色
         */
        public static final int play_time_color=0x7f0a0001;
        /** 自定义颜色
         */
        public static final int player_frame_bg=0x7f0a0004;
        public static final int plum=0x7f0a003d;
        public static final int powderblue=0x7f0a0051;
        public static final int progress=0x7f0a0000;
        public static final int purple=0x7f0a0069;
        public static final int red=0x7f0a0026;
        public static final int rosybrown=0x7f0a004d;
        public static final int royalblue=0x7f0a007f;
        public static final int saddlebrown=0x7f0a0060;
        public static final int salmon=0x7f0a002b;
        public static final int sandybrown=0x7f0a0031;
        public static final int seagreen=0x7f0a0085;
        public static final int seashell=0x7f0a0010;
        public static final int sienna=0x7f0a0059;
        public static final int silver=0x7f0a004b;
        public static final int skyblue=0x7f0a0065;
        public static final int slateblue=0x7f0a0074;
        public static final int slategray=0x7f0a0071;
        public static final int slategrey=0x7f0a0072;
        public static final int snow=0x7f0a000c;
        public static final int springgreen=0x7f0a008c;
        public static final int steelblue=0x7f0a007e;
        public static final int tan=0x7f0a0046;
        public static final int teal=0x7f0a0092;
        /** 选择态
         */
        public static final int text_selected=0x7f0a0002;
        public static final int thistle=0x7f0a0043;
        public static final int tomato=0x7f0a0021;
        public static final int transparent=0x7f0a0005;
        public static final int turquoise=0x7f0a0080;
        public static final int violet=0x7f0a0038;
        public static final int wheat=0x7f0a0030;
        public static final int white=0x7f0a0007;
        public static final int whitesmoke=0x7f0a002e;
        public static final int yellow=0x7f0a000b;
        public static final int player_bite_color_selector=0x7f0a0103;
    }
    public static final class style {
        /** 
        Base application theme, dependent on API level. This theme is replace
        by AppBaseTheme from res/values-vXX/styles.xml on newer devices.
    
            Theme customizations available in newer API levels can go in
            res/values-vXX/styles.xml, while customizations related to
            backward-compatibility can go here.
        
         Application theme. 
         All customizations that are NOT specific to a particular API-level can go here. 
         */
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
    }
    public static final class styleable {
        public static final int[] ProgressBar = {
            0x0101011f, 0x01010120, 0x01010136, 0x01010137,
            0x01010138, 0x0101013c, 0x0101013f, 0x01010140
        };
        public static final int ProgressBar_android_max = 2;
        public static final int ProgressBar_android_maxHeight = 1;
        public static final int ProgressBar_android_maxWidth = 0;
        public static final int ProgressBar_android_minHeight = 7;
        public static final int ProgressBar_android_minWidth = 6;
        public static final int ProgressBar_android_progress = 3;
        public static final int ProgressBar_android_progressDrawable = 5;
        public static final int ProgressBar_android_secondaryProgress = 4;
        public static final int[] SeekBar = {
            0x01010142, 0x01010143
        };
        public static final int SeekBar_android_thumb = 0;
        public static final int SeekBar_android_thumbOffset = 1;
        public static final int[] Theme = {
            0x01010033
        };
        public static final int Theme_android_disabledAlpha = 0;
    }
    public static final class id {
        public static final int btn_anim_test=0x7f0600fe;
        public static final int btn_cntv_play=0x7f0600fa;
        public static final int btn_live_list=0x7f0600fb;
        public static final int btn_live_normal=0x7f0600fd;
        public static final int btn_live_p2p=0x7f0600fc;
        public static final int btn_system_play=0x7f0600f9;
        public static final int cmv_surfaceView=0x7f0600f2;
        public static final int cmv_surfaceView_ad=0x7f0600c9;
        public static final int fl_ad=0x7f0600c7;
        public static final int hs_timeshift_scrollview=0x7f060100;
        public static final int hsv_top_right=0x7f0600db;
        public static final int ibtn_exit=0x7f0600d9;
        public static final int ibtn_fullscreen=0x7f0600d8;
        public static final int ibtn_play_pause=0x7f0600d2;
        public static final int ibtn_timeshift_add=0x7f0600e4;
        public static final int ibtn_timeshift_cut=0x7f0600e5;
        public static final int ibtn_volume=0x7f0600ea;
        public static final int iv_ad_close=0x7f0600cd;
        public static final int iv_gesture_direction=0x7f0600f7;
        public static final int iv_photo_ad=0x7f0600cc;
        public static final int ll_ad_area=0x7f0600f3;
        public static final int ll_bottom=0x7f0600d1;
        public static final int ll_bottom_right=0x7f0600e8;
        public static final int ll_gesture_time_display=0x7f0600f8;
        public static final int ll_left=0x7f0600e0;
        public static final int ll_loading=0x7f0600f4;
        public static final int ll_play_mode=0x7f0600eb;
        public static final int ll_right=0x7f0600ed;
        public static final int ll_seekbar=0x7f0600d3;
        public static final int ll_time_display=0x7f0600d5;
        public static final int ll_time_shift=0x7f0600e7;
        public static final int ll_time_shift_layout=0x7f0600e3;
        public static final int ll_time_shift_ruler=0x7f060102;
        public static final int ll_timeshift_epg=0x7f060101;
        public static final int ll_top_right_inside=0x7f0600dc;
        public static final int ll_top_right_outside=0x7f0600da;
        public static final int ll_vetical_volume=0x7f060105;
        public static final int lv_play_mode=0x7f0600ec;
        public static final int pb_progressBar=0x7f0600f5;
        public static final int player_button_collect=0x7f0600e2;
        public static final int player_button_share=0x7f0600e1;
        public static final int rl_photo_ad=0x7f0600cb;
        public static final int rl_root=0x7f0600ce;
        public static final int rl_root_gesture=0x7f0600f6;
        public static final int rl_root_video=0x7f0600f1;
        public static final int rl_top=0x7f0600cf;
        public static final int rl_video_ad=0x7f0600c8;
        public static final int sb_live=0x7f0600e6;
        public static final int sb_player_seekbar=0x7f0600d4;
        public static final int sb_timeshift_progressBar=0x7f060103;
        public static final int tv_bite_change=0x7f0600e9;
        public static final int tv_count_down=0x7f0600ca;
        public static final int tv_current_time=0x7f0600d6;
        public static final int tv_mode_title=0x7f0600ff;
        public static final int tv_timeshit_float_time=0x7f060104;
        public static final int tv_top_best_select=0x7f0600ef;
        public static final int tv_top_channel=0x7f0600de;
        public static final int tv_top_epi_select=0x7f0600ee;
        public static final int tv_top_program=0x7f0600df;
        public static final int tv_top_recommend=0x7f0600dd;
        public static final int tv_top_vod_detail=0x7f0600f0;
        public static final int tv_total_time=0x7f0600d7;
        public static final int tv_video_name=0x7f0600d0;
        public static final int vsb_volume=0x7f060106;
    }
}
