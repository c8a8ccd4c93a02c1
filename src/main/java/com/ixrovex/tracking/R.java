package com.ixrovex.tracking;

public final class R {
	public static final class attr {
		/**
		 * <p>Corner radius in pixels</p>
		 * <p>Must be float value, such as "<code>1.2</code>".</p>
		 */
		public static final int cardCornerRadius=0x7f0100ef;//2130772207
		/**
		 * <p>Elevation for shadows in pixels</p>
		 * <p>Must be float value, such as "<code>1.2</code>".</p>
		 */
		public static final int cardElevation=0x7f0100f0;//2130772208
		/**
		 * <p>Maximum Elevation to be used while CardView is being dragged</p>
		 * <p>Must be float value, such as "<code>1.2</code>".</p>
		 */
		public static final int cardMaxElevation=0x7f0100f1;//2130772209
		/**
		 * <p>Background color value to use for the card</p>
		 * <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>",
		 * "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
		 * "<code>#<i>aarrggbb</i></code>".</p>
		 */
		public static final int cardBackgroundColor=0x7f0100ee;//2130772206
		/**
		 * <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".</p>
		 */
		public static final int cardUseCompatPadding=0x7f0100f2;//2130772210

		/**
		 * <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".</p>
		 */
		public static final int cardPreventCornerOverlap=0x7f0100f3;//2130772211
		/**
		 * <p>Inner padding between the edges of the card and children of the
		 * CardView.</p>
		 */
		public static final int contentPadding=0x7f0100f4;//2130772212
		/**
		 * <p>Inner padding between the bottom edge of the card and children of the
		 * CardView.</p>
		 */
		public static final int contentPaddingBottom=0x7f0100f8;//2130772216
		/**
		 * <p>Inner padding between the left edge of the card and children of the
		 * CardView.</p>
		 */
		public static final int contentPaddingLeft=0x7f0100f5;//2130772213
		/**
		 * <p>Inner padding between the right edge of the card and children of the
		 * CardView.</p>
		 */
		public static final int contentPaddingRight=0x7f0100f6;//2130772214
		/**
		 * <p>Inner padding between the top edge of the card and children of the
		 * CardView.</p>
		 */
		public static final int contentPaddingTop=0x7f0100f7;//2130772215
	 }
	public static final class bool {
		public static final int is_kochava_enabled=0x7f0f000c;//2131689484
		public static final int krux_enabled;

		static {
			krux_enabled=0x7f0f000f;//2131689487
		}
	 }
	public static final class color {
		public static final int cardview_dark_background=0x7f0d0062;//2131558498
		public static final int cardview_light_background=0x7f0d0063;//2131558499
		public static final int cardview_shadow_end_color=0x7f0d0064;//2131558500
		public static final int cardview_shadow_start_color=0x7f0d0065;//2131558501
		public static final int offline_header=0x7f0d00d3;//2131558611
		public static final int white=0x7f0d002d;//2131558445
	 }
	public static final class dimen {
		public static final int cardview_compat_inset_shadow=0x7f0b011e;//2131427614
		/**
		 * <p>Default inner padding for CardView.</p>
		 */
		public static final int cardview_content_padding=0x7f0b0075;//2131427445
		/**
		 * <p>Default elevation for CardView.</p>
		 */
		public static final int cardview_default_elevation=0x7f0b011f;//2131427615
		/**
		 * <p>Default corner radius for CardView.</p>
		 */
		public static final int cardview_default_radius=0x7f0b0120;//2131427616
		/**
		 * <p>Corner radius of CardView.</p>
		 */
		public static final int cardview_corner_radius=0x7f0b0076;//2131427446
		/**
		 * <p>CardView's elevation.</p>
		 */
		public static final int cardview_elevation=0x7f0b0077;//2131427447
		/**
		 * <p>Bottom margin between Cards.</p>
		 */
		public static final int cardview_margin_bottom=0x7f0b0078;//2131427448
		/**
		 * <p>Left margin between Cards.</p>
		 */
		public static final int cardview_margin_left=0x7f0b0079;//2131427449
		/**
		 * <p>Right margin between Cards.</p>
		 */
		public static final int cardview_margin_right=0x7f0b007a;//2131427450
		/**
		 * <p>Top margin between Cards.</p>
		 */
		public static final int cardview_margin_top=0x7f0b007b;//2131427451
	 }
	public static final class drawable {
		public static final int white_cloud=0x7f0202cd;//2130838221
	 }
	public static final class id {
		public static final int info_text=0x7f110277;//2131821175
		public static final int title_text=0x7f11012c;//2131820844
		public static final int toast_layout_root=0x7f110276;//2131821174
	 }
	public static final class layout {
		public static final int offline_message=0x7f04009a;//2130968730
	 }
	public static final class string {
		public static final int app_id=0x7f0a00b1;//2131361969
		public static final int app_id_dev=0x7f0a00b2;//2131361970
		public static final int app_id_qa=0x7f0a00b3;//2131361971
		public static final int app_id_stage=0x7f0a00b4;//2131361972
		public static final int app_secret=0x7f0a00bb;//2131361979
		public static final int app_secret_dev=0x7f0a00bc;//2131361980
		public static final int app_secret_qa=0x7f0a00bd;//2131361981
		public static final int app_secret_stage=0x7f0a00be;//2131361982
		public static final int content_authority=0x7f0a0102;//2131362050
		public static final int content_profile=0x7f0a0103;//2131362051
		public static final int content_profile_dev=0x7f0a0104;//2131362052
		public static final int content_profile_qa=0x7f0a0105;//2131362053
		public static final int content_profile_stage=0x7f0a0106;//2131362054
		public static final int ds_url=0x7f0a011a;//2131362074
		public static final int ds_url_dev=0x7f0a011b;//2131362075
		public static final int ds_url_qa=0x7f0a011c;//2131362076
		public static final int ds_url_stage=0x7f0a011d;//2131362077
		public static final int following_content_feed_url=0x7f0a0136;//2131362102
		//Google play store target URL
		public static final int google_play_intent_target=0x7f0a0147;//2131362119
		public static final int market_id=0x7f0a0151;//2131362129
		public static final int market_name=0x7f0a0152;//2131362130
		public static final int msg_offline=0x7f0a0163;//2131362147
		public static final int msg_offline_info=0x7f0a0164;//2131362148
		public static final int multi_popular_followed_feed_url=0x7f0a0165;//2131362149
		public static final int multiple_child_content=0x7f0a0166;//2131362150
		public static final int oam_home_section_name=0x7f0a0175;//2131362165
		public static final int popular_followed_feed_url=0x7f0a0195;//2131362197
		public static final int profile_url=0x7f0a01dd;//2131362269
		public static final int section_content_feed_url=0x7f0a01ee;//2131362286
		public static final int section_layout_feed_url=0x7f0a01ef;//2131362287
		public static final int section_photo_content_feed_url=0x7f0a01f0;//2131362288
		public static final int sections_feed_url=0x7f0a01f1;//2131362289
		public static final int single_content_item=0x7f0a01f6;//2131362294
		public static final int single_content_item_url=0x7f0a01f7;//2131362295
		public static final int single_content_item_url2=0x7f0a01f8;//2131362296
		//name for local relative special section path
		public static final int special_section_local_path_2015=0x7f0a0207;//2131362311
		public static final int special_section_local_path_2016=0x7f0a0208;//2131362312

		public static final int kochava_app_id;
		public static final int kochava_event_in_app_purchase;
		public static final int kochava_event_registration;
		public static final int krux_config_id;
		public static final int krux_domain_abbreviation;
		public static final int oam_domain;
		public static final int oam_domain_abbreviation;

		static {
			kochava_app_id=0x7f0a0148;//2131362120
			kochava_event_in_app_purchase=0x7f0a0149;//2131362121
			kochava_event_registration=0x7f0a014a;//2131362122
			krux_config_id=0x7f0a014b;//2131362123
			krux_domain_abbreviation=0x7f0a014c;//2131362124
			oam_domain=0x7f0a0173;//2131362163
			oam_domain_abbreviation=0x7f0a0174;//2131362164
		}
	 }
	public static final class styleable {
		public static final int CardView_android_minHeight=1;
		public static final int CardView_android_minWidth=0;
		public static final int CardView_cardBackgroundColor=5;
		public static final int CardView_cardCornerRadius=6;
		public static final int CardView_cardElevation=7;
		public static final int CardView_cardMaxElevation=8;
		public static final int CardView_cardPreventCornerOverlap=10;
		public static final int CardView_cardUseCompatPadding=9;
		public static final int CardView_contentPadding=11;
		public static final int CardView_contentPaddingBottom=15;
		public static final int CardView_contentPaddingLeft=12;
		public static final int CardView_contentPaddingRight=13;
		public static final int CardView_contentPaddingTop=14;

		/** Attributes that can be used with a CardView.
		 * @see #CardView_android_minWidth
		 * @see #CardView_android_minHeight
		 * @see #CardView_cardBackgroundColor
		 * @see #CardView_cardCornerRadius
		 * @see #CardView_cardElevation
		 * @see #CardView_cardMaxElevation
		 * @see #CardView_cardUseCompatPadding
		 * @see #CardView_cardPreventCornerOverlap
		 * @see #CardView_contentPadding
		 * @see #CardView_contentPaddingLeft
		 * @see #CardView_contentPaddingRight
		 * @see #CardView_contentPaddingTop
		 * @see #CardView_contentPaddingBottom
		 */
		public static final int[] CardView={
			0x0101013f, 0x01010140, 0x7f010007, 0x7f010008,
			0x7f010009, 0x7f0100ee, 0x7f0100ef, 0x7f0100f0,
			0x7f0100f1, 0x7f0100f2, 0x7f0100f3, 0x7f0100f4,
			0x7f0100f5, 0x7f0100f6, 0x7f0100f7, 0x7f0100f8
		};
	 }
	public static final class style {
		/** CardView widget.
		 */
		public static final int Base_CardView=0x7f0c00d1;//2131493073
		public static final int CardView=0x7f0c00bf;//2131493055
		public static final int CardView_Dark=0x7f0c0103;//2131493123
		public static final int CardView_Light=0x7f0c0104;//2131493124
	 }
}
