package cn.ralsavik.keyboard;

public final class R {

    public static final class anim {
        public static final int down_out = 2131034134;
        public static final int up_in = 2131034161;
    }

    public static final class attr {
        public static final int sendBtnBg = 2130772142;
    }

    public static final class color {
        public static final int black = 2131558428;
        public static final int btn_select = 2131558438;
        public static final int common_bg = 2131558457;
        public static final int spilt_line = 2131558591;
        public static final int toolbar_btn_nomal = 2131558618;
        public static final int toolbar_btn_select = 2131558619;
        public static final int white = 2131558640;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131296280;
        public static final int activity_vertical_margin = 2131296350;
        public static final int bar_height = 2131296352;
        public static final int horizontalspit_view_height = 2131296432;
        public static final int indicator_margin = 2131296433;
        public static final int indicator_size = 2131296434;
        public static final int media_item_size = 2131296454;
        public static final int verticalspit_view_width = 2131296490;
    }

    public static final class drawable {
        public static final int btn_input_bg = 2130837682;
        public static final int btn_voice_press = 2130837725;
        public static final int call_icon = 2130837735;
        public static final int circle_button_bg = 2130837747;
        public static final int cross_icon = 2130837749;
        public static final int emoji_0x1f319 = 2130837775;
        public static final int emoji_0x1f31f = 2130837776;
        public static final int emoji_0x1f339 = 2130837777;
        public static final int emoji_0x1f33b = 2130837778;
        public static final int emoji_0x1f341 = 2130837779;
        public static final int emoji_0x1f343 = 2130837780;
        public static final int emoji_0x1f37a = 2130837781;
        public static final int emoji_0x1f380 = 2130837782;
        public static final int emoji_0x1f381 = 2130837783;
        public static final int emoji_0x1f382 = 2130837784;
        public static final int emoji_0x1f385 = 2130837785;
        public static final int emoji_0x1f3e0 = 2130837786;
        public static final int emoji_0x1f431 = 2130837787;
        public static final int emoji_0x1f436 = 2130837788;
        public static final int emoji_0x1f444 = 2130837789;
        public static final int emoji_0x1f446 = 2130837790;
        public static final int emoji_0x1f447 = 2130837791;
        public static final int emoji_0x1f448 = 2130837792;
        public static final int emoji_0x1f449 = 2130837793;
        public static final int emoji_0x1f44a = 2130837794;
        public static final int emoji_0x1f44c = 2130837795;
        public static final int emoji_0x1f44d = 2130837796;
        public static final int emoji_0x1f44e = 2130837797;
        public static final int emoji_0x1f44f = 2130837798;
        public static final int emoji_0x1f457 = 2130837799;
        public static final int emoji_0x1f466 = 2130837800;
        public static final int emoji_0x1f467 = 2130837801;
        public static final int emoji_0x1f468 = 2130837802;
        public static final int emoji_0x1f469 = 2130837803;
        public static final int emoji_0x1f47b = 2130837804;
        public static final int emoji_0x1f47f = 2130837805;
        public static final int emoji_0x1f48e = 2130837806;
        public static final int emoji_0x1f494 = 2130837807;
        public static final int emoji_0x1f4a3 = 2130837808;
        public static final int emoji_0x1f4aa = 2130837809;
        public static final int emoji_0x1f4f1 = 2130837810;
        public static final int emoji_0x1f50d = 2130837811;
        public static final int emoji_0x1f559 = 2130837812;
        public static final int emoji_0x1f601 = 2130837813;
        public static final int emoji_0x1f602 = 2130837814;
        public static final int emoji_0x1f603 = 2130837815;
        public static final int emoji_0x1f604 = 2130837816;
        public static final int emoji_0x1f609 = 2130837817;
        public static final int emoji_0x1f60a = 2130837818;
        public static final int emoji_0x1f60c = 2130837819;
        public static final int emoji_0x1f60d = 2130837820;
        public static final int emoji_0x1f60f = 2130837821;
        public static final int emoji_0x1f612 = 2130837822;
        public static final int emoji_0x1f613 = 2130837823;
        public static final int emoji_0x1f614 = 2130837824;
        public static final int emoji_0x1f616 = 2130837825;
        public static final int emoji_0x1f618 = 2130837826;
        public static final int emoji_0x1f61a = 2130837827;
        public static final int emoji_0x1f61c = 2130837828;
        public static final int emoji_0x1f61d = 2130837829;
        public static final int emoji_0x1f61e = 2130837830;
        public static final int emoji_0x1f620 = 2130837831;
        public static final int emoji_0x1f621 = 2130837832;
        public static final int emoji_0x1f622 = 2130837833;
        public static final int emoji_0x1f623 = 2130837834;
        public static final int emoji_0x1f625 = 2130837835;
        public static final int emoji_0x1f628 = 2130837836;
        public static final int emoji_0x1f62a = 2130837837;
        public static final int emoji_0x1f62d = 2130837838;
        public static final int emoji_0x1f630 = 2130837839;
        public static final int emoji_0x1f631 = 2130837840;
        public static final int emoji_0x1f632 = 2130837841;
        public static final int emoji_0x1f633 = 2130837842;
        public static final int emoji_0x1f637 = 2130837843;
        public static final int emoji_0x1f64f = 2130837844;
        public static final int emoji_0x1f697 = 2130837845;
        public static final int emoji_0x2600 = 2130837846;
        public static final int emoji_0x2601 = 2130837847;
        public static final int emoji_0x2614 = 2130837848;
        public static final int emoji_0x2615 = 2130837849;
        public static final int emoji_0x26a1 = 2130837850;
        public static final int emoji_0x26bd = 2130837851;
        public static final int emoji_0x270a = 2130837852;
        public static final int emoji_0x270c = 2130837853;
        public static final int emoji_0x2764 = 2130837854;
        public static final int emoticon_bg = 2130837855;
        public static final int ic_launcher = 2130837879;
        public static final int icon_camera = 2130837891;
        public static final int icon_del = 2130837903;
        public static final int icon_emoji = 2130837904;
        public static final int icon_face_nomal = 2130837905;
        public static final int icon_face_pop = 2130837906;
        public static final int icon_photo = 2130837941;
        public static final int indicator_point_normal = 2130837979;
        public static final int indicator_point_select = 2130837980;
        public static final int input_bar_flat = 2130837983;
        public static final int input_bg = 2130837984;
        public static final int input_bg_gray = 2130837985;
        public static final int input_bg_green = 2130837986;
        public static final int keyboard_icon = 2130837995;
        public static final int media_image_bg = 2130838034;
        public static final int recording_bg = 2130838081;
        public static final int recording_cancel = 2130838082;
        public static final int recording_icon = 2130838083;
        public static final int recording_level_1 = 2130838084;
        public static final int recording_level_2 = 2130838085;
        public static final int recording_level_3 = 2130838086;
        public static final int recording_level_4 = 2130838087;
        public static final int recording_level_5 = 2130838088;
        public static final int recording_level_6 = 2130838089;
        public static final int recording_level_7 = 2130838090;
        public static final int recording_mic = 2130838091;
        public static final int recording_n = 2130838092;
        public static final int recording_p = 2130838093;
        public static final int recording_text_bg = 2130838094;
        public static final int send_button_bg = 2130838119;
        public static final int transparent_bg = 2130838222;
    }

    public static final class id {
        public static final int bar_recording = 2131690211;
        public static final int btn_call = 2131690209;
        public static final int btn_face = 2131690215;
        public static final int btn_multimedia = 2131690216;
        public static final int btn_send = 2131690217;
        public static final int btn_voice_or_text = 2131690210;
        public static final int ei_indicator = 2131689746;
        public static final int emoticon_indicator_view = 2131689904;
        public static final int emoticon_item_image = 2131689743;
        public static final int emoticon_item_text = 2131689744;
        public static final int emoticon_page_toolbar = 2131689902;
        public static final int emoticon_page_view = 2131689905;
        public static final int emoticon_view_id = 2131689480;
        public static final int et_chat = 2131690214;
        public static final int had_recording_cancel = 2131689843;
        public static final int had_recording_level = 2131689842;
        public static final int had_recording_loading = 2131689844;
        public static final int had_recording_notify = 2131689845;
        public static final int had_recording_start = 2131689841;
        public static final int hsv_toolbar = 2131689748;
        public static final int iv_bigVoice = 2131690207;
        public static final int iv_icon = 2131689747;
        public static final int ly_autoheight = 2131690206;
        public static final int ly_foot_func = 2131690218;
        public static final int ly_tool = 2131689749;
        public static final int main_view_id = 2131689483;
        public static final int media_grid = 2131689933;
        public static final int media_item_image = 2131689931;
        public static final int media_item_text = 2131689932;
        public static final int media_view_id = 2131689484;
        public static final int popup_media_indicator = 2131689907;
        public static final int popup_media_pager = 2131689906;
        public static final int rl_input = 2131690213;
        public static final int rl_multi_and_send = 2131690212;
        public static final int view = 2131690208;
        public static final int view_spit1 = 2131689901;
        public static final int view_spit2 = 2131689903;
        public static final int vp_face = 2131689745;
    }

    public static final class layout {
        public static final int emoticons_item = 2130968647;
        public static final int emoticons_page = 2130968648;
        public static final int emoticonstoolbar_item = 2130968649;
        public static final int emoticonstoolbar_view = 2130968650;
        public static final int had_recording_view = 2130968671;
        public static final int keyboard_bottom_emoticons = 2130968683;
        public static final int keyboard_bottom_media = 2130968684;
        public static final int media_item = 2130968694;
        public static final int media_page = 2130968695;
        public static final int view_autoheight = 2130968781;
        public static final int view_keyboardbar = 2130968782;
    }

    public static final class string {
        public static final int btn_text_send = 2131230993;
        public static final int recording_cancel = 2131230994;
        public static final int recording_cancel_notice = 2131230995;
        public static final int recording_end = 2131230996;
        public static final int recording_start = 2131230997;
    }

    public static final class style {
        public static final int PopupAnimation = 2131362017;
        public static final int divider_line = 2131362197;
        public static final int keyboard_dialog = 2131362200;
    }

    public static final class styleable {
        public static final int ChatKeyboardLayout_sendBtnBg = 0;
        public static final int[] ChatKeyboardLayout = {R.attr.sendBtnBg};
    }
}
