package com.ralnotor.test;

public final class R {
  private R() {}

  public static final class color {
    public static int black = 2131034145;

    public static int purple_200 = 2131034896;

    public static int purple_500 = 2131034897;

    public static int purple_700 = 2131034898;

    public static int teal_200 = 2131034911;

    public static int teal_700 = 2131034912;

    public static int white = 2131034917;

    private color() {}
  }

  public static final class drawable {
    public static int android = 2131165304;

    public static int append = 2131165305;

    public static int append_next = 2131165306;

    public static int baseline_add_24 = 2131165309;

    public static int baseline_assignment_ind_24 = 2131165310;

    public static int baseline_circle_24 = 2131165311;

    public static int baseline_cottage_24 = 2131165312;

    public static int baseline_download_24 = 2131165313;

    public static int baseline_file_open_24 = 2131165314;

    public static int baseline_forum_24 = 2131165315;

    public static int baseline_hail_24 = 2131165316;

    public static int baseline_home_24 = 2131165317;

    public static int baseline_mark_chat_unread_24 = 2131165318;

    public static int baseline_search_24 = 2131165319;

    public static int baseline_settings_24 = 2131165320;

    public static int baseline_videogame_asset_24 = 2131165321;

    public static int baseline_visibility_24 = 2131165322;

    public static int baseline_visibility_off_24 = 2131165323;

    public static int channel = 2131165334;

    public static int exp = 2131165340;

    public static int gold_coin = 2131165341;

    public static int hi = 2131165342;

    public static int ic_launcher_background = 2131165353;

    public static int ic_launcher_foreground = 2131165354;

    public static int icon = 2131165363;

    public static int login_img = 2131165365;

    public static int main_img = 2131165377;

    public static int next_baseline_add_24 = 2131165426;

    public static int next_baseline_assignment_ind_24 = 2131165427;

    public static int next_baseline_forum_24 = 2131165428;

    public static int next_baseline_home_24 = 2131165429;

    public static int next_baseline_videogame_asset_24 = 2131165430;

    public static int outline_alarm_on_24 = 2131165444;

    public static int pd = 2131165445;

    public static int reward = 2131165464;

    public static int rn_13112 = 2131165465;

    public static int rn_13113 = 2131165466;

    public static int rn_13114 = 2131165467;

    public static int rn_13115 = 2131165468;

    public static int rn_13116 = 2131165469;

    public static int rn_13117 = 2131165470;

    public static int rn_13118 = 2131165471;

    public static int rn_13119 = 2131165472;

    public static int sign_img = 2131165473;

    public static int sponsorship = 2131165474;

    public static int tab_classification = 2131165475;

    public static int tab_classification_p = 2131165476;

    public static int usertx = 2131165480;

    public static int xiazai = 2131165481;

    private drawable() {}
  }

  public static final class font {
    public static int main = 2131230720;

    private font() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131623936;

    public static int ic_launcher_round = 2131623937;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 2131755036;

    public static int carousel_image_1_description = 2131755052;

    public static int carousel_image_2_description = 2131755053;

    public static int carousel_image_3_description = 2131755054;

    public static int carousel_image_4_description = 2131755055;

    public static int no_network = 2131755246;

    public static int str_main_title_forum = 2131755267;

    public static int str_main_title_home = 2131755268;

    public static int str_main_title_mine = 2131755269;

    public static int str_main_title_recommend = 2131755270;

    private string() {}
  }

  public static final class style {
    public static int Theme_Test = 2131821179;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 2131951616;

    public static int data_extraction_rules = 2131951617;

    public static int file_paths = 2131951618;

    private xml() {}
  }
}
