package com.cyvarix.next.data;

public final class R {
    public static final class attr {
        public static final int cardBackgroundColor=0x7f0100ee;
        public static final int cardCornerRadius=0x7f0100ef;
        public static final int cardElevation=0x7f0100f0;
        public static final int cardMaxElevation=0x7f0100f1;
        public static final int cardPreventCornerOverlap=0x7f0100f3;
        public static final int cardUseCompatPadding=0x7f0100f2;
        public static final int contentPadding=0x7f0100f4;
        public static final int contentPaddingBottom=0x7f0100f8;
        public static final int contentPaddingLeft=0x7f0100f5;
        public static final int contentPaddingRight=0x7f0100f6;
        public static final int contentPaddingTop=0x7f0100f7;
    }
    public static final class bool {
        public static final int is_kochava_enabled=0x7f0f000c;
        public static final int krux_enabled=0x7f0f000f;
    }
    public static final class color {
        public static final int cardview_dark_background=0x7f0d0062;
        public static final int cardview_light_background=0x7f0d0063;
        public static final int cardview_shadow_end_color=0x7f0d0064;
        public static final int cardview_shadow_start_color=0x7f0d0065;
        public static final int offline_header=0x7f0d00d3;
        public static final int white=0x7f0d002d;
    }
    public static final class dimen {
        public static final int cardview_compat_inset_shadow=0x7f0b011e;
        public static final int cardview_content_padding=0x7f0b0075;
        public static final int cardview_corner_radius=0x7f0b0076;
        /**  Default elevation
         */
        public static final int cardview_default_elevation=0x7f0b011f;
        /**  Default radius
         */
        public static final int cardview_default_radius=0x7f0b0120;
        public static final int cardview_elevation=0x7f0b0077;
        public static final int cardview_margin_bottom=0x7f0b0078;
        public static final int cardview_margin_left=0x7f0b0079;
        public static final int cardview_margin_right=0x7f0b007a;
        public static final int cardview_margin_top=0x7f0b007b;
    }
    public static final class drawable {
        public static final int white_cloud=0x7f0202cd;
    }
    public static final class id {
        public static final int info_text=0x7f110277;
        public static final int title_text=0x7f11012c;
        public static final int toast_layout_root=0x7f110276;
    }
    public static final class layout {
        public static final int offline_message=0x7f04009a;
    }
    public static final class string {
        public static final int app_id=0x7f0a00b1;
        public static final int app_id_dev=0x7f0a00b2;
        public static final int app_id_qa=0x7f0a00b3;
        public static final int app_id_stage=0x7f0a00b4;
        public static final int app_secret=0x7f0a00bb;
        public static final int app_secret_dev=0x7f0a00bc;
        public static final int app_secret_qa=0x7f0a00bd;
        public static final int app_secret_stage=0x7f0a00be;
        public static final int content_authority=0x7f0a0102;
        public static final int content_profile=0x7f0a0103;
        public static final int content_profile_dev=0x7f0a0104;
        public static final int content_profile_qa=0x7f0a0105;
        public static final int content_profile_stage=0x7f0a0106;
        public static final int ds_url=0x7f0a011a;
        public static final int ds_url_dev=0x7f0a011b;
        public static final int ds_url_qa=0x7f0a011c;
        public static final int ds_url_stage=0x7f0a011d;
        public static final int following_content_feed_url=0x7f0a0136;
        public static final int google_play_intent_target=0x7f0a0147;
        public static final int kochava_app_id=0x7f0a0148;
        public static final int kochava_event_in_app_purchase=0x7f0a0149;
        public static final int kochava_event_registration=0x7f0a014a;
        public static final int krux_config_id=0x7f0a014b;
        public static final int krux_domain_abbreviation=0x7f0a014c;
        public static final int market_id=0x7f0a0151;
        public static final int market_name=0x7f0a0152;
        public static final int msg_offline=0x7f0a0163;
        public static final int msg_offline_info=0x7f0a0164;
        public static final int multi_popular_followed_feed_url=0x7f0a0165;
        public static final int multiple_child_content=0x7f0a0166;
        public static final int oam_domain=0x7f0a0173;
        public static final int oam_domain_abbreviation=0x7f0a0174;
        public static final int oam_home_section_name=0x7f0a0175;
        public static final int popular_followed_feed_url=0x7f0a0195;
        public static final int profile_url=0x7f0a01dd;
        public static final int section_content_feed_url=0x7f0a01ee;
        public static final int section_layout_feed_url=0x7f0a01ef;
        public static final int section_photo_content_feed_url=0x7f0a01f0;
        public static final int sections_feed_url=0x7f0a01f1;
        public static final int single_content_item=0x7f0a01f6;
        public static final int single_content_item_url=0x7f0a01f7;
        public static final int single_content_item_url2=0x7f0a01f8;
        public static final int special_section_local_path_2015=0x7f0a0207;
        public static final int special_section_local_path_2016=0x7f0a0208;
    }
    public static final class style {
        public static final int Base_CardView=0x7f0c00d1;
        public static final int CardView=0x7f0c00bf;
        public static final int CardView_Dark=0x7f0c0103;
        public static final int CardView_Light=0x7f0c0104;
    }
    public static final class styleable {
        public static final int[] CardView={
            0x0101013f, 0x01010140, 0x7f010007, 0x7f010008,
            0x7f010009, 0x7f0100ee, 0x7f0100ef, 0x7f0100f0,
            0x7f0100f1, 0x7f0100f2, 0x7f0100f3, 0x7f0100f4,
            0x7f0100f5, 0x7f0100f6, 0x7f0100f7, 0x7f0100f8
        };
        public static final int CardView_android_minHeight=1;
        public static final int CardView_android_minWidth=0;
        /**  Background color for CardView.
         */
        public static final int CardView_cardBackgroundColor=5;
        /**  Corner radius for CardView.
         */
        public static final int CardView_cardCornerRadius=6;
        /**  Elevation for CardView.
         */
        public static final int CardView_cardElevation=7;
        /**  Maximum Elevation for CardView.
         */
        public static final int CardView_cardMaxElevation=8;
        public static final int CardView_cardUseCompatPadding=9;
        public static final int CardView_cardPreventCornerOverlap=10;
        public static final int CardView_contentPadding=11;
        /**  Bottom padding to be used inside the Card in addition to contentPadding.
         */
        public static final int CardView_contentPaddingBottom=15;
        /**  Left padding to be used inside the Card in addition to contentPadding.
         */
        public static final int CardView_contentPaddingLeft=12;
        /**  Right padding to be used inside the Card in addition to contentPadding.
         */
        public static final int CardView_contentPaddingRight=13;
        /**  Top padding to be used inside the Card in addition to contentPadding.
         */
        public static final int CardView_contentPaddingTop=14;
    }
}
