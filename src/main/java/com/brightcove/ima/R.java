package com.brightcove.ima;

/**
 * Resource identifiers used by the library.
 */
public final class R {

  /**
   * Contains some attributes used to theme UI elements.
   */
  public static final class style {

    /**
     * Customized brightcove seek bar.
     */
    public static final int BrightcoveSeekBar = 2131493117;

    /**
     * Customized button style to remove the highlight.
     */
    public static final int BorderlessButton = 2131493115;

    public final static int caption_text_bold = 2131493351;

    public final static int caption_text_default = 2131493352;

    public final static int caption_text_italic = 2131493353;
  }


  /**
   * Used to reference raw image resources.
   */
  public static final class drawable {

    public final static int scrubber = 2130838158;
    public final static int default_scrubber_progress_horizontal = 2130837746;
    public final static int default_scrubber_secondary = 2130837747;
    public final static int default_scrubber_primary = 2130837745;
    public final static int default_scrubber_track = 2130837749;
    public final static int default_scrubber_thumb = 2130837748;
  }


  /**
   * Used to identify colors.
   */
  public static final class color {

    public final static int black_semi_trans = 2131558476;

    public final static int bmc_background = 2131558477;

    public final static int bmc_button = 2131558478;

    public final static int bmc_seekbar_buffered = 2131558481;

    public final static int bmc_seekbar_marker = 2131558482;

    public final static int bmc_seekbar_played = 2131558483;

    public final static int bmc_seekbar_thumb_center = 2131558484;

    public final static int bmc_seekbar_thumb_outside = 2131558485;

    public final static int bmc_seekbar_track = 2131558486;

    public final static int bmc_time_text = 2131558487;

    public final static int white = 2131558445;

    public final static int white_almost_opaque = 2131558705;
    public final static int white_semi_trans = 2131558707;
  }


  /**
   * Contains references for layout xml files.
   */
  public static final class layout {
    /**
     * Used to reference the default media controller.
     */
    public static final int default_media_controller = 2130968647;
  }


  public static final class integer {

    public final static int default_animation_timeout = 2131623962;
  }


  /**
   * Contains references to views.
   */
  public static final class id {
    /**
     * Used to reference the captions button.
     */
    public static final int captions = 2131820552;

    /**
     * Used to handle updates to the current time.
     */
    public static final int current_time = 2131820568;

    /**
     * Used to handle updates to the end time.
     */
    public static final int end_time = 2131820569;

    /**
     * Used to obtain the full screen transition button.
     */
    public static final int full_screen = 2131820571;

    /**
     * Used to reference live streaming.
     */
    public static final int live = 2131820580;

    /**
     * Used to reference the play/pause button.
     */
    public static final int play = 2131820588;

    /**
     * Used to reference the rewind button.
     */
    public static final int rewind = 2131820591;

    /**
     * Used to handle updates to the seek bar.
     */
    public static final int seek_bar = 2131820592;

    /**
     * Used to reference the time separator view.
     */
    public static final int time_separator = 2131820600;

    public final static int brightcove_control_bar = 2131820946;

    /**
     * Used to reference the two line spacer view.
     */
    public static final int two_line_spacer = 2131820603;
  }


  /**
   * Contains references to string identifiers.
   */
  public static final class string {
    /**
     * Contains the string used for the desc_captions accessibility tag.
     */
    public static final int desc_captions = 2131362066;

    /**
     * Contains the string used for the desc_enter_full_screen accessibility tag.
     */
    public static final int desc_enter_full_screen = 2131362067;

    /**
     * Contains the string used for the desc_exit_full_screen accessibility tag.
     */
    public static final int desc_exit_full_screen = 2131362068;

    public final static int desc_live = 2131362069;
    public final static int desc_pause = 2131362070;
    public final static int desc_play = 2131362071;
    public final static int desc_rewind = 2131362072;

    /**
     * Used to indicate what the time will be rendered with until updated.
     */
    public static final int time_placeholder = 2131362327;

    /**
     * Used to separate the current time from the end time.
     */
    public static final int time_separator = 2131362328;
  }


  /**
   * Contains values which can be assigned to attributes for the customized media controller.
   */
  public static final class attr {

  }


  public static final class styleable {

    public final static int[] BrightcoveMediaController = new int[]{2130772184, 2130772185,
        2130772186, 2130772187, 2130772188, 2130772189, 2130772190, 2130772191, 2130772192,
        2130772193, 2130772194, 2130772195, 2130772196, 2130772197, 2130772198, 2130772199,
        2130772200, 2130772201, 2130772202, 2130772203, 2130772204};
  }
}
