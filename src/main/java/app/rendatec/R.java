package app.rendatec;

/**
 * Static references to resources in the {@code res/} directory of the application.
 */
public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 0x7f050021;

    public static int purple_200 = 0x7f050084;

    public static int purple_500 = 0x7f050085;

    public static int purple_700 = 0x7f050086;

    public static int teal_200 = 0x7f050093;

    public static int teal_700 = 0x7f050094;

    public static int white = 0x7f050099;
  }

  public static final class drawable {
    private drawable() {}

    public static int rendatec_logo_transparent = 0x7f070092;

    public static int ic_google_logo = 0x7f070099;

    public static int ic_launcher_background = 0x7f07009a;

    public static int ic_launcher_foreground = 0x7f07009b;

    public static int ic_qibla = 0x7f07009f;

    public static int ic_quran = 0x7f0700a0;

    public static int ic_widget_lock_compact = 0x7f070320;

    public static int splash_icon = 0x7f0700fd;

    public static int sw360dp_lock = 0x7f070321;

    public static int widget_locked_daily_inspiration = 0x7f070101;

    public static int widget_locked_prayer_thin = 0x7f070102;

    public static int widget_locked_prayer_wide = 0x7f070103;

    public static int widget_locked_quran_journey = 0x7f070104;

    public static int widget_preview_daily_inspiration = 0x7f070105;

    public static int widget_preview_prayer_thin = 0x7f070106;

    public static int widget_preview_prayer_wide = 0x7f070107;

    public static int widget_preview_quran_journey = 0x7f070108;
  }

  public static final class font {
    private font() {}

    public static int amiri_quran = 0x7f080000;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0d0000;

    public static int ic_launcher_round = 0x7f0d0001;
  }

  public static final class raw {
    private raw() {}

    public static int adhan = 0x7f0e0000;

    public static int takbeer = 0x7f0e0006;
  }

  public static final class string {
    private string() {}

    public static int account_dialog_cancel = 0x7f0f001b;

    public static int account_dialog_signed_in_body = 0x7f0f001c;

    public static int account_dialog_signout = 0x7f0f001d;

    public static int account_dialog_title = 0x7f0f001e;

    public static int allow = 0x7f0f04c0;

    public static int ad_free_unlocked = 0x7f0f05c0;

    public static int app_name = 0x7f0f0024;

    public static int auth_button_register = 0x7f0f0025;

    public static int auth_button_signin = 0x7f0f0026;

    public static int auth_close_desc = 0x7f0f0027;

    public static int auth_divider_or = 0x7f0f0028;

    public static int auth_email_label = 0x7f0f0029;

    public static int auth_error_cancelled = 0x7f0f002a;

    public static int auth_error_email_not_confirmed = 0x7f0f002b;

    public static int auth_error_fallback = 0x7f0f002c;

    public static int auth_error_generic = 0x7f0f002d;

    public static int auth_error_invalid_credentials = 0x7f0f002e;

    public static int auth_error_invalid_email = 0x7f0f002f;

    public static int auth_error_network = 0x7f0f0030;

    public static int auth_error_no_google_account = 0x7f0f0031;

    public static int auth_error_not_authorized = 0x7f0f0032;

    public static int auth_error_rate_limit = 0x7f0f0033;

    public static int auth_error_user_exists = 0x7f0f0034;

    public static int auth_error_weak_password = 0x7f0f0035;

    public static int auth_forgot_link = 0x7f0f0036;

    public static int auth_google_desc = 0x7f0f0037;

    public static int auth_google_signin = 0x7f0f0038;

    public static int auth_google_signup = 0x7f0f0039;

    public static int auth_min_chars_hint = 0x7f0f003a;

    public static int auth_password_hide_desc = 0x7f0f003b;

    public static int auth_password_label = 0x7f0f003c;

    public static int auth_password_show_desc = 0x7f0f003d;

    public static int auth_remember_me = 0x7f0f003e;

    public static int auth_reset_back = 0x7f0f003f;

    public static int auth_reset_button = 0x7f0f0040;

    public static int auth_reset_desc = 0x7f0f0041;

    public static int auth_reset_sent_message = 0x7f0f0042;

    public static int auth_reset_title = 0x7f0f0043;

    public static int auth_signup_check_email = 0x7f0f0044;

    public static int auth_subtitle_login = 0x7f0f0045;

    public static int auth_subtitle_register = 0x7f0f0046;

    public static int auth_title_login = 0x7f0f0047;

    public static int auth_title_register = 0x7f0f0048;

    public static int auth_toggle_to_login = 0x7f0f0049;

    public static int auth_toggle_to_register = 0x7f0f004a;

    public static int auth_validation_both_blank = 0x7f0f004b;

    public static int auth_validation_email_blank = 0x7f0f004c;

    public static int cert_dialog_cancel = 0x7f0f0054;

    public static int cert_dialog_how_it_works = 0x7f0f0055;

    public static int cert_hmc_body = 0x7f0f0056;

    public static int cert_hmc_button = 0x7f0f0057;

    public static int cert_hmc_step1 = 0x7f0f0058;

    public static int cert_hmc_step2 = 0x7f0f0059;

    public static int cert_hmc_title = 0x7f0f005a;

    public static int cert_jakim_body = 0x7f0f005b;

    public static int cert_jakim_button = 0x7f0f005c;

    public static int cert_jakim_step1 = 0x7f0f005d;

    public static int cert_jakim_step2 = 0x7f0f005e;

    public static int cert_jakim_title = 0x7f0f005f;

    public static int cert_jhf_body = 0x7f0f0060;

    public static int cert_jhf_button = 0x7f0f0061;

    public static int cert_jhf_step1 = 0x7f0f0062;

    public static int cert_jhf_step2 = 0x7f0f0063;

    public static int cert_jhf_title = 0x7f0f0064;

    public static int cert_kheu_body = 0x7f0f0065;

    public static int cert_kheu_button = 0x7f0f0066;

    public static int cert_kheu_step1 = 0x7f0f0067;

    public static int cert_kheu_step2 = 0x7f0f0068;

    public static int cert_kheu_title = 0x7f0f0069;

    public static int cert_muis_body = 0x7f0f006a;

    public static int cert_muis_button = 0x7f0f006b;

    public static int cert_muis_step1 = 0x7f0f006c;

    public static int cert_muis_step2 = 0x7f0f006d;

    public static int cert_muis_title = 0x7f0f006e;

    public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f0f0071;

    public static int exact_alarm_message = 0x7f0f04c1;

    public static int exact_alarm_title = 0x7f0f04c2;

    public static int feedback_email_hint = 0x7f0f05c4;

    public static int feedback_error = 0x7f0f05c5;

    public static int feedback_missing_hint = 0x7f0f05c6;

    public static int feedback_send = 0x7f0f05c7;

    public static int feedback_stars_label = 0x7f0f05c8;

    public static int feedback_thanks = 0x7f0f05c9;

    public static int feedback_title = 0x7f0f05ca;

    public static int gcm_defaultSenderId = 0x7f0f00a6;

    public static int go_to_settings = 0x7f0f04c3;

    public static int google_api_key = 0x7f0f00aa;

    public static int google_app_id = 0x7f0f00ab;

    public static int google_crash_reporting_api_key = 0x7f0f00ac;

    public static int google_storage_bucket = 0x7f0f00ad;

    public static int halal_tier_header_label = 0x7f0f00ae;

    public static int halal_tier_officially_certified = 0x7f0f00af;

    public static int halal_tier_self_declared = 0x7f0f00b0;

    public static int halal_tier_sheet_certified_desc = 0x7f0f00b1;

    public static int halal_tier_sheet_self_declared_desc = 0x7f0f00b2;

    public static int halal_tier_sheet_title = 0x7f0f00b3;

    public static int home_account_cancel = 0x7f0f00b4;

    public static int home_account_dialog_body = 0x7f0f00b5;

    public static int home_account_dialog_title = 0x7f0f00b6;

    public static int home_account_sign_out = 0x7f0f00b7;

    public static int home_add_location = 0x7f0f00b8;

    public static int home_notification = 0x7f0f00b9;

    public static int home_pill_book_umrah_hajj_line1 = 0x7f0f00ba;

    public static int home_pill_book_umrah_hajj_line2 = 0x7f0f00bb;

    public static int home_pill_book_your = 0x7f0f00bc;

    public static int home_pill_find = 0x7f0f00bd;

    public static int home_pill_find_qibla_line1 = 0x7f0f00be;

    public static int home_pill_find_qibla_line2 = 0x7f0f00bf;

    public static int home_pill_guide = 0x7f0f00c0;

    public static int home_pill_plan_sawm_line1 = 0x7f0f00c1;

    public static int home_pill_plan_sawm_line2 = 0x7f0f00c2;

    public static int home_pill_plan_your = 0x7f0f00c3;

    public static int home_pill_qibla = 0x7f0f00c4;

    public static int home_pill_sawm = 0x7f0f00c5;

    public static int home_pill_umrah_hajj = 0x7f0f00c6;

    public static int home_pill_umrah_hajj_guide_line1 = 0x7f0f00c7;

    public static int home_pill_umrah_hajj_guide_line2 = 0x7f0f00c8;

    public static int home_pill_wudhu_salat = 0x7f0f00c9;

    public static int home_pill_wudhu_salat_guide_line1 = 0x7f0f00ca;

    public static int home_pill_wudhu_salat_guide_line2 = 0x7f0f00cb;

    public static int home_pillar_hajj_meaning = 0x7f0f00cc;

    public static int home_pillar_sawm_meaning = 0x7f0f00cd;

    public static int home_pillar_shahada_meaning = 0x7f0f00ce;

    public static int home_pillar_zakat_meaning = 0x7f0f00cf;

    public static int home_pillars_title = 0x7f0f00d0;

    public static int home_profile_content_desc = 0x7f0f00d1;

    public static int journey_card_estimate = 0x7f0f0580;

    public static int journey_card_label_active = 0x7f0f00d4;

    public static int journey_card_label_start = 0x7f0f00d5;

    public static int journey_card_progress = 0x7f0f00d6;

    public static int journey_card_progress_tap = 0x7f0f00d7;

    public static int journey_card_start_subtitle = 0x7f0f00d8;

    public static int journey_card_start_title = 0x7f0f00d9;

    public static int location_permission_denied_message = 0x7f0f04c4;

    public static int location_permission_message = 0x7f0f04c5;

    public static int location_permission_title = 0x7f0f04c6;

    public static int map_add_restaurant = 0x7f0f011c;

    public static int map_close_desc = 0x7f0f011d;

    public static int map_locate_me_desc = 0x7f0f011e;

    public static int map_restaurants_in_view = 0x7f0f011f;

    public static int map_stack_restaurants_here = 0x7f0f0120;

    public static int map_viewport_cap_warning = 0x7f0f0121;

    public static int niyyah_meaning_asr = 0x7f0f012c;

    public static int niyyah_meaning_dhuhr = 0x7f0f012d;

    public static int niyyah_meaning_fajr = 0x7f0f012e;

    public static int niyyah_meaning_isha = 0x7f0f012f;

    public static int niyyah_meaning_maghrib = 0x7f0f0130;

    public static int not_now = 0x7f0f04c7;

    public static int notif_permission_message = 0x7f0f04c8;

    public static int notif_permission_title = 0x7f0f04c9;

    public static int obligation_fardhu = 0x7f0f0135;

    public static int obligation_rukun = 0x7f0f0136;

    public static int obligation_sunnah = 0x7f0f0137;

    public static int obligation_wajib = 0x7f0f0138;

    public static int plan_consent_cancel = 0x7f0f0141;

    public static int plan_consent_confirm = 0x7f0f0142;

    public static int plan_consent_fertile_body1 = 0x7f0f0143;

    public static int plan_consent_fertile_body2 = 0x7f0f0144;

    public static int plan_consent_fertile_body3 = 0x7f0f0145;

    public static int plan_consent_fertile_title = 0x7f0f0146;

    public static int plan_consent_ovulation_body1 = 0x7f0f0147;

    public static int plan_consent_ovulation_body2 = 0x7f0f0148;

    public static int plan_consent_ovulation_body3 = 0x7f0f0149;

    public static int plan_consent_ovulation_title = 0x7f0f014a;

    public static int plan_cycle_confidence_high = 0x7f0f014b;

    public static int plan_cycle_confidence_low = 0x7f0f014c;

    public static int plan_cycle_confidence_medium = 0x7f0f014d;

    public static int plan_cycle_day_n_of_period = 0x7f0f014e;

    public static int plan_cycle_empty_insufficient = 0x7f0f014f;

    public static int plan_cycle_empty_no_logs = 0x7f0f0150;

    public static int plan_cycle_empty_overdue = 0x7f0f0151;

    public static int plan_cycle_insights_title = 0x7f0f0152;

    public static int plan_cycle_label_currently = 0x7f0f0153;

    public static int plan_cycle_label_fertile_window = 0x7f0f0154;

    public static int plan_cycle_label_next_period = 0x7f0f0155;

    public static int plan_cycle_label_ovulation = 0x7f0f0156;

    public static int plan_cycle_relative_in_days = 0x7f0f0157;

    public static int plan_cycle_relative_today = 0x7f0f0158;

    public static int plan_cycle_relative_tomorrow = 0x7f0f0159;

    public static int plan_cycle_summary = 0x7f0f015a;

    public static int plan_day_btn_haidh = 0x7f0f015b;

    public static int plan_day_btn_mark_fasted = 0x7f0f015c;

    public static int plan_day_btn_remove_haidh = 0x7f0f015d;

    public static int plan_day_btn_unmark_fasted = 0x7f0f015e;

    public static int plan_day_msg_forbidden = 0x7f0f015f;

    public static int plan_day_msg_future = 0x7f0f0160;

    public static int plan_day_msg_haidh = 0x7f0f0161;

    public static int plan_day_pill_fasted = 0x7f0f0162;

    public static int plan_day_pill_haidh = 0x7f0f0163;

    public static int plan_day_section_flow = 0x7f0f0164;

    public static int plan_day_section_symptoms = 0x7f0f0165;

    public static int plan_dow_fri = 0x7f0f0166;

    public static int plan_dow_mon = 0x7f0f0167;

    public static int plan_dow_sat = 0x7f0f0168;

    public static int plan_dow_sun = 0x7f0f0169;

    public static int plan_dow_thu = 0x7f0f016a;

    public static int plan_dow_tue = 0x7f0f016b;

    public static int plan_dow_wed = 0x7f0f016c;

    public static int plan_flow_heavy = 0x7f0f016d;

    public static int plan_flow_light = 0x7f0f016e;

    public static int plan_flow_medium = 0x7f0f016f;

    public static int plan_flow_spotting = 0x7f0f0170;

    public static int plan_haidh_auto_exclusion = 0x7f0f0171;

    public static int plan_haidh_auto_ghusl = 0x7f0f0172;

    public static int plan_haidh_auto_period_log = 0x7f0f0173;

    public static int plan_haidh_auto_qadha = 0x7f0f0174;

    public static int plan_haidh_card_subtitle = 0x7f0f0175;

    public static int plan_haidh_card_title = 0x7f0f0176;

    public static int plan_haidh_cloud_local = 0x7f0f0177;

    public static int plan_haidh_cloud_signin = 0x7f0f0178;

    public static int plan_haidh_collapse = 0x7f0f0179;

    public static int plan_haidh_enable_button = 0x7f0f017a;

    public static int plan_haidh_expand = 0x7f0f017b;

    public static int plan_haidh_off_body = 0x7f0f017c;

    public static int plan_haidh_off_pill_ghusl_reminder = 0x7f0f017d;

    public static int plan_haidh_off_pill_period_log = 0x7f0f017e;

    public static int plan_haidh_off_pill_prayer_exclusion = 0x7f0f017f;

    public static int plan_haidh_off_pill_qadha_auto = 0x7f0f0180;

    public static int plan_haidh_opt_cycle_predictions_hint = 0x7f0f0181;

    public static int plan_haidh_opt_cycle_predictions_label = 0x7f0f0182;

    public static int plan_haidh_opt_fertile_window_hint = 0x7f0f0183;

    public static int plan_haidh_opt_fertile_window_label = 0x7f0f0184;

    public static int plan_haidh_opt_flow_intensity_hint = 0x7f0f0185;

    public static int plan_haidh_opt_flow_intensity_label = 0x7f0f0186;

    public static int plan_haidh_opt_history_chart_hint = 0x7f0f0187;

    public static int plan_haidh_opt_history_chart_label = 0x7f0f0188;

    public static int plan_haidh_opt_ovulation_hint = 0x7f0f0189;

    public static int plan_haidh_opt_ovulation_label = 0x7f0f018a;

    public static int plan_haidh_opt_period_reminder_hint = 0x7f0f018b;

    public static int plan_haidh_opt_period_reminder_label = 0x7f0f018c;

    public static int plan_haidh_opt_symptom_logging_hint = 0x7f0f018d;

    public static int plan_haidh_opt_symptom_logging_label = 0x7f0f018e;

    public static int plan_haidh_section_always_included = 0x7f0f018f;

    public static int plan_haidh_section_optional = 0x7f0f0190;

    public static int plan_haram_body = 0x7f0f0191;

    public static int plan_haram_eid_adha = 0x7f0f0192;

    public static int plan_haram_eid_fitr = 0x7f0f0193;

    public static int plan_haram_tasyrik = 0x7f0f0194;

    public static int plan_haram_title = 0x7f0f0195;

    public static int plan_history_conf_suffix = 0x7f0f0196;

    public static int plan_history_days_unit = 0x7f0f0197;

    public static int plan_history_empty_none = 0x7f0f0198;

    public static int plan_history_empty_one = 0x7f0f0199;

    public static int plan_history_limited = 0x7f0f019a;

    public static int plan_history_range_unit = 0x7f0f019b;

    public static int plan_history_stat_average = 0x7f0f019c;

    public static int plan_history_stat_count = 0x7f0f019d;

    public static int plan_history_stat_range = 0x7f0f019e;

    public static int plan_history_title = 0x7f0f019f;

    public static int plan_legend_all_prayers = 0x7f0f01a0;

    public static int plan_legend_fasted = 0x7f0f01a1;

    public static int plan_legend_haidh = 0x7f0f01a2;

    public static int plan_legend_partial_prayers = 0x7f0f01a3;

    public static int plan_legend_sunnah = 0x7f0f01a4;

    public static int plan_legend_title = 0x7f0f01a5;

    public static int plan_legend_today = 0x7f0f01a6;

    public static int plan_notif_gate_body1 = 0x7f0f01a7;

    public static int plan_notif_gate_body2 = 0x7f0f01a8;

    public static int plan_notif_gate_cancel = 0x7f0f01a9;

    public static int plan_notif_gate_enable = 0x7f0f01aa;

    public static int plan_notif_gate_title = 0x7f0f01ab;

    public static int plan_qadha_cancel = 0x7f0f01ac;

    public static int plan_qadha_days_i_owe = 0x7f0f01ad;

    public static int plan_qadha_edit_days = 0x7f0f01ae;

    public static int plan_qadha_est_date = 0x7f0f01af;

    public static int plan_qadha_ramadan_countdown = 0x7f0f01b0;

    public static int plan_qadha_ramadan_year = 0x7f0f01b1;

    public static int plan_qadha_save = 0x7f0f01b2;

    public static int plan_qadha_set_days = 0x7f0f01b3;

    public static int plan_qadha_state_all_done = 0x7f0f01b4;

    public static int plan_qadha_state_empty = 0x7f0f01b5;

    public static int plan_qadha_state_left = 0x7f0f01b6;

    public static int plan_qadha_state_progress = 0x7f0f01b7;

    public static int plan_qadha_title = 0x7f0f01b8;

    public static int plan_section_next_month = 0x7f0f01b9;

    public static int plan_section_prev_month = 0x7f0f01ba;

    public static int plan_sunnah_ashura_body = 0x7f0f01bb;

    public static int plan_sunnah_ashura_suffix = 0x7f0f01bc;

    public static int plan_sunnah_ashura_title = 0x7f0f01bd;

    public static int plan_sunnah_ayyam_body = 0x7f0f01be;

    public static int plan_sunnah_ayyam_title = 0x7f0f01bf;

    public static int plan_sunnah_dhj_arafah_suffix = 0x7f0f01c0;

    public static int plan_sunnah_dhj_body = 0x7f0f01c1;

    public static int plan_sunnah_dhj_short = 0x7f0f01c2;

    public static int plan_sunnah_dhj_title = 0x7f0f01c3;

    public static int plan_sunnah_monthu_body = 0x7f0f01c4;

    public static int plan_sunnah_monthu_title = 0x7f0f01c5;

    public static int plan_sunnah_muh_short = 0x7f0f01c6;

    public static int plan_sunnah_no_upcoming = 0x7f0f01c7;

    public static int plan_sunnah_shawwal_body = 0x7f0f01c8;

    public static int plan_sunnah_shawwal_short = 0x7f0f01c9;

    public static int plan_sunnah_shawwal_title = 0x7f0f01ca;

    public static int plan_sunnah_tasua_suffix = 0x7f0f01cb;

    public static int plan_symptom_bloating = 0x7f0f01cc;

    public static int plan_symptom_cramps = 0x7f0f01cd;

    public static int plan_symptom_fatigue = 0x7f0f01ce;

    public static int plan_symptom_headache = 0x7f0f01cf;

    public static int plan_symptom_mood = 0x7f0f01d0;

    public static int prayer_account_signed_in = 0x7f0f01d1;

    public static int prayer_account_title = 0x7f0f01d2;

    public static int prayer_alarm_text = 0x7f0f04ca;

    public static int prayer_alarm_title = 0x7f0f04cb;

    public static int prayer_all_completed = 0x7f0f01d3;

    public static int prayer_avg_by_dow = 0x7f0f01d4;

    public static int prayer_avg_of_5 = 0x7f0f01d5;

    public static int prayer_badge_best = 0x7f0f01d6;

    public static int prayer_badge_weak = 0x7f0f01d7;

    public static int prayer_best_day = 0x7f0f01d8;

    public static int prayer_cancel = 0x7f0f01d9;

    public static int prayer_completed_today = 0x7f0f01da;

    public static int prayer_completion_rate_30d = 0x7f0f01db;

    public static int prayer_consistency_30d = 0x7f0f01dc;

    public static int prayer_dow_fri = 0x7f0f01dd;

    public static int prayer_dow_mon = 0x7f0f01de;

    public static int prayer_dow_sat = 0x7f0f01df;

    public static int prayer_dow_sun = 0x7f0f01e0;

    public static int prayer_dow_thu = 0x7f0f01e1;

    public static int prayer_dow_tue = 0x7f0f01e2;

    public static int prayer_dow_wed = 0x7f0f01e3;

    public static int prayer_error_cached = 0x7f0f01e4;

    public static int prayer_error_city_not_found = 0x7f0f01e5;

    public static int prayer_error_could_not_get_location = 0x7f0f01e6;

    public static int prayer_error_enter_city = 0x7f0f01e7;

    public static int prayer_error_fetch_failed = 0x7f0f01e8;

    public static int prayer_error_generic = 0x7f0f01e9;

    public static int prayer_error_location_not_available = 0x7f0f01ea;

    public static int prayer_error_location_unavailable = 0x7f0f01eb;

    public static int prayer_from_prior_period = 0x7f0f01ec;

    public static int prayer_hide_history = 0x7f0f01ed;

    public static int prayer_insight_perfect = 0x7f0f01ee;

    public static int prayer_insight_weakest = 0x7f0f01ef;

    public static int prayer_insights_title = 0x7f0f01f0;

    public static int prayer_legend_qadha = 0x7f0f01f1;

    public static int prayer_legend_regular = 0x7f0f01f2;

    public static int prayer_locate = 0x7f0f01f3;

    public static int prayer_locate_cd = 0x7f0f01f4;

    public static int prayer_location_blocked_body = 0x7f0f01f5;

    public static int prayer_location_blocked_title = 0x7f0f01f6;

    public static int prayer_location_change = 0x7f0f01f7;

    public static int prayer_location_city_hint = 0x7f0f01f8;

    public static int prayer_location_set = 0x7f0f01f9;

    public static int prayer_method_close = 0x7f0f01fa;

    public static int prayer_method_jakim_subtitle = 0x7f0f01fb;

    public static int prayer_method_jakim_title = 0x7f0f01fc;

    public static int prayer_method_kheu_subtitle = 0x7f0f01fd;

    public static int prayer_method_kheu_title = 0x7f0f01fe;

    public static int prayer_method_title = 0x7f0f01ff;

    public static int prayer_month_last = 0x7f0f0200;

    public static int prayer_month_this = 0x7f0f0201;

    public static int prayer_monthly_progress = 0x7f0f0202;

    public static int prayer_n_qadha = 0x7f0f0203;

    public static int prayer_name_asr = 0x7f0f0204;

    public static int prayer_name_dhuhr = 0x7f0f0205;

    public static int prayer_name_fajr = 0x7f0f0206;

    public static int prayer_name_imsak = 0x7f0f0207;

    public static int prayer_name_isha = 0x7f0f0208;

    public static int prayer_name_maghrib = 0x7f0f0209;

    public static int prayer_name_sunrise = 0x7f0f020a;

    public static int prayer_next = 0x7f0f020b;

    public static int prayer_niyyah_section_header = 0x7f0f020c;

    public static int prayer_no_data_body = 0x7f0f020d;

    public static int prayer_no_data_title = 0x7f0f020e;

    public static int prayer_not_now = 0x7f0f020f;

    public static int prayer_now = 0x7f0f0210;

    public static int prayer_open_settings = 0x7f0f0211;

    public static int prayer_pct_from_last_month = 0x7f0f0212;

    public static int prayer_period_month = 0x7f0f0213;

    public static int prayer_period_today = 0x7f0f0214;

    public static int prayer_period_week = 0x7f0f0215;

    public static int prayer_personal_best = 0x7f0f0216;

    public static int prayer_pill_find_qibla_line1 = 0x7f0f0217;

    public static int prayer_pill_find_qibla_line2 = 0x7f0f0218;

    public static int prayer_pill_plan_ibadah_line1 = 0x7f0f0219;

    public static int prayer_pill_plan_ibadah_line2 = 0x7f0f021a;

    public static int prayer_qadha_confirm_named = 0x7f0f021b;

    public static int prayer_qadha_confirm_unspecified = 0x7f0f021c;

    public static int prayer_qadha_log_button = 0x7f0f021d;

    public static int prayer_qadha_log_today = 0x7f0f021e;

    public static int prayer_qadha_logged_today = 0x7f0f021f;

    public static int prayer_qadha_month_insight = 0x7f0f0220;

    public static int prayer_qadha_section_title = 0x7f0f0221;

    public static int prayer_qadha_which = 0x7f0f0222;

    public static int prayer_search = 0x7f0f0223;

    public static int prayer_search_location_button = 0x7f0f0224;

    public static int prayer_sign_out = 0x7f0f0225;

    public static int prayer_sign_up = 0x7f0f0226;

    public static int prayer_streak_days = 0x7f0f0227;

    public static int prayer_streak_save = 0x7f0f0228;

    public static int prayer_streak_title = 0x7f0f0229;

    public static int prayer_tab_analytics = 0x7f0f0480;

    public static int prayer_tab_tracker = 0x7f0f0481;

    public static int prayer_tap_to_set_location = 0x7f0f022a;

    public static int prayer_timeline_30_days_ago = 0x7f0f022b;

    public static int prayer_timeline_day_n = 0x7f0f022c;

    public static int prayer_timeline_today = 0x7f0f022d;

    public static int prayer_view_12_months = 0x7f0f022e;

    public static int prayer_weakest_day = 0x7f0f022f;

    public static int profile_avatar_camera_desc = 0x7f0f0230;

    public static int profile_avatar_delete_error = 0x7f0f0231;

    public static int profile_avatar_desc = 0x7f0f0232;

    public static int profile_avatar_hint_change = 0x7f0f0233;

    public static int profile_avatar_hint_upload = 0x7f0f0234;

    public static int profile_avatar_read_error = 0x7f0f0235;

    public static int profile_avatar_upload_error = 0x7f0f0236;

    public static int profile_back_desc = 0x7f0f0237;

    public static int profile_cancel = 0x7f0f0238;

    public static int profile_delete_button = 0x7f0f0239;

    public static int profile_delete_confirm = 0x7f0f023a;

    public static int profile_delete_dialog_body = 0x7f0f023b;

    public static int profile_delete_dialog_title = 0x7f0f023c;

    public static int profile_delete_error = 0x7f0f023d;

    public static int profile_name_card_title = 0x7f0f023e;

    public static int profile_name_edit_button = 0x7f0f023f;

    public static int profile_name_field_label = 0x7f0f0240;

    public static int profile_name_field_placeholder = 0x7f0f0241;

    public static int profile_name_save_button = 0x7f0f0242;

    public static int profile_name_save_error = 0x7f0f0243;

    public static int profile_name_subtitle = 0x7f0f0244;

    public static int profile_password_card_title = 0x7f0f0245;

    public static int profile_password_description = 0x7f0f0246;

    public static int profile_password_send_button = 0x7f0f0247;

    public static int profile_password_send_error = 0x7f0f0248;

    public static int profile_password_sent_button = 0x7f0f0249;

    public static int profile_password_sent_message = 0x7f0f024a;

    public static int profile_photo_change_label = 0x7f0f024b;

    public static int profile_photo_dialog_title = 0x7f0f024c;

    public static int profile_photo_remove_confirm = 0x7f0f024d;

    public static int profile_photo_remove_dialog_body = 0x7f0f024e;

    public static int profile_photo_remove_dialog_title = 0x7f0f024f;

    public static int profile_photo_remove_label = 0x7f0f0250;

    public static int profile_photo_upload_label = 0x7f0f0251;

    public static int profile_screen_title = 0x7f0f0252;

    public static int profile_signout_button = 0x7f0f0253;

    public static int profile_signout_dialog_body = 0x7f0f0254;

    public static int profile_signout_dialog_title = 0x7f0f0255;

    public static int project_id = 0x7f0f0256;

    public static int qibla_accuracy_high = 0x7f0f0257;

    public static int qibla_accuracy_low = 0x7f0f0258;

    public static int qibla_aligned = 0x7f0f0259;

    public static int qibla_banner_aligned = 0x7f0f025a;

    public static int qibla_banner_rotate = 0x7f0f025b;

    public static int qibla_bring_n_here = 0x7f0f025c;

    public static int qibla_calibrate_hint = 0x7f0f025d;

    public static int qibla_distance_km = 0x7f0f025e;

    public static int qibla_no_compass_body = 0x7f0f025f;

    public static int qibla_no_compass_title = 0x7f0f0260;

    public static int qibla_rotate_left = 0x7f0f0261;

    public static int qibla_rotate_right = 0x7f0f0262;

    public static int qibla_stat_accuracy = 0x7f0f0263;

    public static int qibla_stat_bearing = 0x7f0f0264;

    public static int qibla_stat_distance = 0x7f0f0265;

    public static int qibla_title = 0x7f0f0266;

    public static int quran_browse_autoplay_label = 0x7f0f0267;

    public static int quran_browse_autoplay_sublabel = 0x7f0f0268;

    public static int quran_browse_back_desc = 0x7f0f0269;

    public static int quran_browse_completion_body = 0x7f0f026a;

    public static int quran_browse_completion_continue = 0x7f0f026b;

    public static int quran_browse_completion_title = 0x7f0f026c;

    public static int quran_browse_screen_title = 0x7f0f026d;

    public static int quran_browse_surah_header = 0x7f0f026e;

    public static int quran_browse_tajweed_label = 0x7f0f026f;

    public static int quran_browse_tajweed_sublabel = 0x7f0f0270;

    public static int quran_browse_translation_label = 0x7f0f0271;

    public static int quran_browse_translation_loading = 0x7f0f0272;

    public static int quran_features_audio = 0x7f0f0273;

    public static int quran_features_audio_count = 0x7f0f0274;

    public static int quran_features_audio_desc = 0x7f0f0275;

    public static int quran_features_tajweed = 0x7f0f0276;

    public static int quran_features_tajweed_desc = 0x7f0f0277;

    public static int quran_features_translation = 0x7f0f0278;

    public static int quran_features_translation_count = 0x7f0f0279;

    public static int quran_hub_browse_soon_badge = 0x7f0f027a;

    public static int quran_hub_browse_subtitle = 0x7f0f027b;

    public static int quran_hub_browse_title = 0x7f0f027c;

    public static int quran_hub_bukhari_books = 0x7f0f027d;

    public static int quran_hub_bukhari_provenance = 0x7f0f027e;

    public static int quran_hub_muslim_books = 0x7f0f027f;

    public static int quran_hub_muslim_provenance = 0x7f0f0280;

    public static int quran_hub_section_hadith = 0x7f0f0281;

    public static int quran_hub_section_quran = 0x7f0f0282;

    public static int quran_hub_tafsir_subtitle = 0x7f0f0283;

    public static int quran_hub_tafsir_title = 0x7f0f0284;

    public static int quran_journey_back_desc = 0x7f0f0285;

    public static int quran_journey_khatam_body = 0x7f0f0286;

    public static int quran_journey_khatam_continue = 0x7f0f0287;

    public static int quran_journey_khatam_history_label = 0x7f0f0288;

    public static int quran_journey_khatam_history_label_n = 0x7f0f0289;

    public static int quran_journey_khatam_title = 0x7f0f028a;

    public static int quran_journey_screen_title = 0x7f0f028b;

    public static int quran_journey_surah_header = 0x7f0f028c;

    public static int quran_journey_surahs_section = 0x7f0f028d;

    public static int quran_journey_tajweed_pill = 0x7f0f028e;

    public static int quran_journey_translation_off = 0x7f0f028f;

    public static int quran_journey_verses_read_count = 0x7f0f0290;

    public static int quran_journey_verses_read_label = 0x7f0f0291;

    public static int quran_picker_count_format = 0x7f0f0292;

    public static int quran_picker_header_label = 0x7f0f0293;

    public static int quran_surah_verses_revelation = 0x7f0f0294;

    public static int quran_tafsir_soon_body = 0x7f0f0295;

    public static int quran_tafsir_soon_button = 0x7f0f0296;

    public static int quran_tafsir_soon_title = 0x7f0f0297;

    public static int quran_tajweed_tap_hint = 0x7f0f0298;

    public static int rakat_count = 0x7f0f0299;

    public static int reciter_origin_egypt = 0x7f0f029c;

    public static int reciter_origin_haram = 0x7f0f029d;

    public static int reciter_origin_kuwait = 0x7f0f029e;

    public static int reciter_origin_saudi = 0x7f0f029f;

    public static int reset_button = 0x7f0f02a0;

    public static int reset_confirm_password_label = 0x7f0f02a1;

    public static int reset_new_password_label = 0x7f0f02a2;

    public static int reset_subtitle = 0x7f0f02a3;

    public static int reset_success = 0x7f0f02a4;

    public static int reset_title = 0x7f0f02a5;

    public static int reset_validation_blank = 0x7f0f02a6;

    public static int reset_validation_mismatch = 0x7f0f02a7;

    public static int reset_validation_too_short = 0x7f0f02a8;

    public static int restaurant_all_loaded = 0x7f0f02a9;

    public static int restaurant_card_cert_prefix = 0x7f0f02aa;

    public static int restaurant_card_favourite = 0x7f0f02ab;

    public static int restaurant_count_more = 0x7f0f02ac;

    public static int restaurant_count_total = 0x7f0f02ad;

    public static int restaurant_detail_add_favourite = 0x7f0f02ae;

    public static int restaurant_detail_certified_by = 0x7f0f02af;

    public static int restaurant_detail_chip_self_declared = 0x7f0f02b0;

    public static int restaurant_detail_chip_verifiable = 0x7f0f02b1;

    public static int restaurant_detail_close_desc = 0x7f0f02b2;

    public static int restaurant_detail_directions = 0x7f0f02b3;

    public static int restaurant_detail_distance_km_away = 0x7f0f02b4;

    public static int restaurant_detail_distance_m_away = 0x7f0f02b5;

    public static int restaurant_detail_expires = 0x7f0f02b6;

    public static int restaurant_detail_phone_unavailable = 0x7f0f02b7;

    public static int restaurant_detail_remove_favourite = 0x7f0f02b8;

    public static int restaurant_detail_report_placeholder = 0x7f0f02b9;

    public static int restaurant_detail_report_submit = 0x7f0f02ba;

    public static int restaurant_detail_report_submitted = 0x7f0f02bb;

    public static int restaurant_detail_section_address = 0x7f0f02bc;

    public static int restaurant_detail_section_cert = 0x7f0f02bd;

    public static int restaurant_detail_section_country = 0x7f0f02be;

    public static int restaurant_detail_section_hours = 0x7f0f02bf;

    public static int restaurant_detail_section_phone = 0x7f0f02c0;

    public static int restaurant_detail_section_report = 0x7f0f02c1;

    public static int restaurant_detail_section_website = 0x7f0f02c2;

    public static int restaurant_detail_self_declared_warning_body = 0x7f0f02c3;

    public static int restaurant_detail_self_declared_warning_title = 0x7f0f02c4;

    public static int restaurant_detail_sheet_title = 0x7f0f02c5;

    public static int restaurant_detail_signin_to_favourite = 0x7f0f02c6;

    public static int restaurant_empty_state = 0x7f0f02c7;

    public static int restaurant_filter_apply = 0x7f0f0440;

    public static int restaurant_filter_clear = 0x7f0f0441;

    public static int restaurant_filter_country = 0x7f0f0442;

    public static int restaurant_filter_cuisine = 0x7f0f0443;

    public static int restaurant_filter_tier = 0x7f0f0444;

    public static int restaurant_filter_title = 0x7f0f0445;

    public static int restaurant_filters_desc = 0x7f0f02c8;

    public static int restaurant_loading_generic = 0x7f0f02c9;

    public static int restaurant_loading_more = 0x7f0f02ca;

    public static int restaurant_search_placeholder = 0x7f0f02cb;

    public static int revelation_meccan = 0x7f0f02cc;

    public static int revelation_medinan = 0x7f0f02cd;

    public static int salat_banner_main = 0x7f0f02d5;

    public static int salat_banner_warn = 0x7f0f02d6;

    public static int salat_step10_desc = 0x7f0f02d7;

    public static int salat_step10_details = 0x7f0f02d8;

    public static int salat_step10_meaning = 0x7f0f02d9;

    public static int salat_step10_title = 0x7f0f02da;

    public static int salat_step11_desc = 0x7f0f02db;

    public static int salat_step11_details = 0x7f0f02dc;

    public static int salat_step11_meaning = 0x7f0f02dd;

    public static int salat_step11_note = 0x7f0f02de;

    public static int salat_step11_pill = 0x7f0f02df;

    public static int salat_step11_title = 0x7f0f02e0;

    public static int salat_step12_desc = 0x7f0f02e1;

    public static int salat_step12_details = 0x7f0f02e2;

    public static int salat_step12_meaning = 0x7f0f02e3;

    public static int salat_step12_pill = 0x7f0f02e4;

    public static int salat_step12_title = 0x7f0f02e5;

    public static int salat_step13_desc = 0x7f0f02e6;

    public static int salat_step13_details = 0x7f0f02e7;

    public static int salat_step13_meaning = 0x7f0f02e8;

    public static int salat_step13_title = 0x7f0f02e9;

    public static int salat_step1_desc = 0x7f0f02ea;

    public static int salat_step1_details = 0x7f0f02eb;

    public static int salat_step1_title = 0x7f0f02ec;

    public static int salat_step2_desc = 0x7f0f02ed;

    public static int salat_step2_details = 0x7f0f02ee;

    public static int salat_step2_meaning = 0x7f0f02ef;

    public static int salat_step2_title = 0x7f0f02f0;

    public static int salat_step3_desc = 0x7f0f02f1;

    public static int salat_step3_details = 0x7f0f02f2;

    public static int salat_step3_meaning = 0x7f0f02f3;

    public static int salat_step3_title = 0x7f0f02f4;

    public static int salat_step4_desc = 0x7f0f02f5;

    public static int salat_step4_details = 0x7f0f02f6;

    public static int salat_step4_title = 0x7f0f02f7;

    public static int salat_step5_desc = 0x7f0f02f8;

    public static int salat_step5_details = 0x7f0f02f9;

    public static int salat_step5_meaning = 0x7f0f02fa;

    public static int salat_step5_note = 0x7f0f02fb;

    public static int salat_step5_title = 0x7f0f02fc;

    public static int salat_step6_desc = 0x7f0f02fd;

    public static int salat_step6_details = 0x7f0f02fe;

    public static int salat_step6_meaning = 0x7f0f02ff;

    public static int salat_step6_title = 0x7f0f0300;

    public static int salat_step7_desc = 0x7f0f0301;

    public static int salat_step7_details = 0x7f0f0302;

    public static int salat_step7_meaning = 0x7f0f0303;

    public static int salat_step7_note = 0x7f0f0304;

    public static int salat_step7_pill = 0x7f0f0305;

    public static int salat_step7_title = 0x7f0f0306;

    public static int salat_step8_desc = 0x7f0f0307;

    public static int salat_step8_details = 0x7f0f0308;

    public static int salat_step8_meaning = 0x7f0f0309;

    public static int salat_step8_note = 0x7f0f030a;

    public static int salat_step8_title = 0x7f0f030b;

    public static int salat_step9_desc = 0x7f0f030c;

    public static int salat_step9_details = 0x7f0f030d;

    public static int salat_step9_meaning = 0x7f0f030e;

    public static int salat_step9_title = 0x7f0f030f;

    public static int settings_appearance_dark_mode_subtitle_off = 0x7f0f0312;

    public static int settings_appearance_dark_mode_subtitle_on = 0x7f0f0313;

    public static int settings_appearance_dark_mode_title = 0x7f0f0314;

    public static int settings_appearance_label = 0x7f0f0315;

    public static int settings_back = 0x7f0f0316;

    public static int settings_feedback_subtitle = 0x7f0f05d0;
    public static int settings_feedback_title = 0x7f0f05d1;
    public static int settings_language_label = 0x7f0f0317;

    public static int settings_language_report_subtitle = 0x7f0f0318;

    public static int settings_language_report_title = 0x7f0f0319;

    public static int settings_language_subtitle_system = 0x7f0f031a;

    public static int settings_language_title = 0x7f0f031b;

    public static int settings_legal_acknowledgements = 0x7f0f031c;

    public static int settings_legal_base_url = 0x7f0f05d2;
    public static int settings_legal_disclaimer = 0x7f0f031d;

    public static int settings_legal_privacy = 0x7f0f031e;

    public static int settings_legal_subtitle = 0x7f0f031f;

    public static int settings_legal_terms = 0x7f0f0320;

    public static int settings_legal_title = 0x7f0f0321;

    public static int settings_notif_blocked_body = 0x7f0f0322;

    public static int settings_notif_blocked_not_now = 0x7f0f0323;

    public static int settings_notif_blocked_open = 0x7f0f0324;

    public static int settings_notif_blocked_title = 0x7f0f0325;

    public static int settings_notifications_adhan_header = 0x7f0f0326;

    public static int settings_notifications_adhan_header_hint = 0x7f0f0327;

    public static int settings_notifications_full_adhan_subtitle = 0x7f0f0328;

    public static int settings_notifications_full_adhan_title = 0x7f0f0329;

    public static int settings_notifications_label = 0x7f0f032a;

    public static int settings_notifications_push_subtitle_off = 0x7f0f032b;

    public static int settings_notifications_push_subtitle_on = 0x7f0f032c;

    public static int settings_notifications_push_title = 0x7f0f032d;

    public static int settings_notifications_silent_info = 0x7f0f032e;

    public static int settings_notifications_takbeer_subtitle = 0x7f0f032f;

    public static int settings_notifications_takbeer_title = 0x7f0f0330;

    public static int settings_support_contact_email = 0x7f0f05d3;
    public static int settings_support_contact_subtitle = 0x7f0f0331;

    public static int settings_support_contact_title = 0x7f0f0332;

    public static int settings_support_donate_subtitle = 0x7f0f0333;

    public static int settings_support_donate_title = 0x7f0f0334;

    public static int settings_support_label = 0x7f0f0335;

    public static int settings_support_review_subtitle = 0x7f0f0336;

    public static int settings_support_review_title = 0x7f0f0337;

    public static int settings_title = 0x7f0f0338;

    public static int share_ayah_label = 0x7f0f0339;

    public static int share_button_desc = 0x7f0f033a;

    public static int share_default_label = 0x7f0f033b;

    public static int support_button = 0x7f0f0341;

    public static int support_maybe_later = 0x7f0f0342;

    public static int support_sheet_body = 0x7f0f05d4;
    public static int support_sheet_title = 0x7f0f05d5;
    public static int widget_daily_inspiration_description = 0x7f0f0349;

    public static int widget_locked_tagline_short = 0x7f0f0640;

    public static int widget_locked_title = 0x7f0f0641;

    public static int widget_prayer_thin_description = 0x7f0f034a;

    public static int widget_prayer_wide_description = 0x7f0f034b;

    public static int widget_quran_journey_description = 0x7f0f034c;

    public static int wudhu_banner_main = 0x7f0f034d;

    public static int wudhu_banner_warn = 0x7f0f034e;

    public static int wudhu_salat_back_desc = 0x7f0f034f;

    public static int wudhu_salat_close_desc = 0x7f0f0350;

    public static int wudhu_salat_label_meaning = 0x7f0f0351;

    public static int wudhu_salat_label_romanisation = 0x7f0f0352;

    public static int wudhu_salat_screen_title = 0x7f0f0353;

    public static int wudhu_salat_tab_salat = 0x7f0f0354;

    public static int wudhu_salat_tab_wudhu = 0x7f0f0355;

    public static int wudhu_salat_tap_details = 0x7f0f0356;

    public static int wudhu_step10_desc = 0x7f0f0357;

    public static int wudhu_step10_details = 0x7f0f0358;

    public static int wudhu_step10_note = 0x7f0f0359;

    public static int wudhu_step10_title = 0x7f0f035a;

    public static int wudhu_step11_desc = 0x7f0f035b;

    public static int wudhu_step11_details = 0x7f0f035c;

    public static int wudhu_step11_title = 0x7f0f035d;

    public static int wudhu_step12_desc = 0x7f0f035e;

    public static int wudhu_step12_details = 0x7f0f035f;

    public static int wudhu_step12_meaning = 0x7f0f0360;

    public static int wudhu_step12_title = 0x7f0f0361;

    public static int wudhu_step1_desc = 0x7f0f0362;

    public static int wudhu_step1_details = 0x7f0f0363;

    public static int wudhu_step1_meaning = 0x7f0f0364;

    public static int wudhu_step1_title = 0x7f0f0365;

    public static int wudhu_step2_desc = 0x7f0f0366;

    public static int wudhu_step2_details = 0x7f0f0367;

    public static int wudhu_step2_meaning = 0x7f0f0368;

    public static int wudhu_step2_title = 0x7f0f0369;

    public static int wudhu_step3_desc = 0x7f0f036a;

    public static int wudhu_step3_details = 0x7f0f036b;

    public static int wudhu_step3_note = 0x7f0f036c;

    public static int wudhu_step3_title = 0x7f0f036d;

    public static int wudhu_step4_desc = 0x7f0f036e;

    public static int wudhu_step4_details = 0x7f0f036f;

    public static int wudhu_step4_title = 0x7f0f0370;

    public static int wudhu_step5_desc = 0x7f0f0371;

    public static int wudhu_step5_details = 0x7f0f0372;

    public static int wudhu_step5_title = 0x7f0f0373;

    public static int wudhu_step6_desc = 0x7f0f0374;

    public static int wudhu_step6_details = 0x7f0f0375;

    public static int wudhu_step6_title = 0x7f0f0376;

    public static int wudhu_step7_desc = 0x7f0f0377;

    public static int wudhu_step7_details = 0x7f0f0378;

    public static int wudhu_step7_title = 0x7f0f0379;

    public static int wudhu_step8_desc = 0x7f0f037a;

    public static int wudhu_step8_details = 0x7f0f037b;

    public static int wudhu_step8_note = 0x7f0f037c;

    public static int wudhu_step8_title = 0x7f0f037d;

    public static int wudhu_step9_desc = 0x7f0f037e;

    public static int wudhu_step9_details = 0x7f0f037f;

    public static int wudhu_step9_title = 0x7f0f0380;
  }

  public static final class style {
    private style() {}

    public static int Theme_RendaTec = 0x7f10013a;

    public static int Theme_RendaTec_Splash = 0x7f10013b;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f120000;

    public static int data_extraction_rules = 0x7f120002;

    public static int file_paths = 0x7f120003;

    public static int locales_config = 0x7f120005;

    public static int widget_daily_inspiration_info = 0x7f120006;

    public static int widget_prayer_thin_info = 0x7f120007;

    public static int widget_prayer_wide_info = 0x7f120008;

    public static int widget_quran_journey_info = 0x7f120009;
  }
}
