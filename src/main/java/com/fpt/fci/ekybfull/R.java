package com.fpt.fci.ekybfull;

public final class R {

    public static final class anim {
        public static final int fci_alpha_animation = 2130968611;
        public static final int fci_zoom = 2130968612;
        public static final int fci_zoom_in = 2130968613;
        public static final int fci_zoom_out = 2130968614;

        private anim() {
        }
    }

    public static final class attr {
        public static final int designScreenWidth = 2130772379;

        private attr() {
        }
    }

    public static final class color {
        public static final int bg_camera_bottom_color = 2131099687;
        public static final int black = 2131099689;
        public static final int black_1 = 2131099690;
        public static final int blue = 2131099692;
        public static final int btn_camera_bg_color = 2131099705;
        public static final int btn_camera_stroke_pressed_color = 2131099706;
        public static final int btn_camera_stroke_unpressing_color = 2131099707;
        public static final int fci_bg_front_color = 2131099818;
        public static final int fci_doc_front_color = 2131099819;
        public static final int fci_doc_title_color = 2131099820;
        public static final int fci_doc_version = 2131099821;
        public static final int fci_guide_color = 2131099822;
        public static final int fci_home_gray = 2131099823;
        public static final int fci_id_field_box_stroke = 2131099824;
        public static final int fci_id_field_value = 2131099825;
        public static final int fci_id_reticle_background = 2131099826;
        public static final int fci_id_reticle_stroke = 2131099827;
        public static final int fci_live_bg_guide_color = 2131099828;
        public static final int fci_live_err_bg_content_color = 2131099829;
        public static final int fci_live_err_content_color = 2131099830;
        public static final int fci_live_err_message_color = 2131099831;
        public static final int fci_live_err_title_color = 2131099832;
        public static final int fci_live_guide_color = 2131099833;
        public static final int fci_main_color = 2131099834;
        public static final int fci_nfc_bg_cancel_color = 2131099835;
        public static final int fci_nfc_cancel_color = 2131099836;
        public static final int fci_nfc_message_color = 2131099837;
        public static final int fci_nfc_title_color = 2131099838;
        public static final int fci_purple_200 = 2131099839;
        public static final int fci_purple_500 = 2131099840;
        public static final int fci_purple_700 = 2131099841;
        public static final int fci_suggestion_color = 2131099842;
        public static final int fci_tab_color = 2131099843;
        public static final int fci_tab_text_color = 2131099844;
        public static final int fci_teal_200 = 2131099845;
        public static final int fci_teal_700 = 2131099846;
        public static final int fci_transparent_grey = 2131099847;
        public static final int gray = 2131099859;
        public static final int result_label = 2131100565;
        public static final int tab_selected = 2131100594;
        public static final int transparent = 2131100604;
        public static final int transparent_grey = 2131100605;
        public static final int white = 2131100634;

        private color() {
        }
    }

    public static final class dimen {
        public static final int btn_camera_radius = 2131165273;
        public static final int btn_camera_size = 2131165274;
        public static final int btn_camera_size_s = 2131165275;
        public static final int btn_camera_stroke_width = 2131165276;
        public static final int fci_button_text_size = 2131165359;
        public static final int fci_ring_size = 2131165360;
        public static final int fci_standard_margin = 2131165361;
        public static final int fci_standard_padding = 2131165362;
        public static final int font_size_small = 2131165363;
        public static final int image_card_preview_h = 2131165371;
        public static final int image_card_preview_h_b = 2131165372;
        public static final int image_card_preview_stroke_width = 2131165373;
        public static final int image_card_preview_w = 2131165374;
        public static final int image_result_preview_h = 2131165375;
        public static final int image_result_preview_w = 2131165376;
        public static final int object_reticle_corner_radius = 2131165992;
        public static final int object_reticle_outer_ring_stroke_width = 2131165993;
        public static final int object_reticle_ripple_size_offset = 2131165994;
        public static final int object_reticle_ripple_stroke_width = 2131165995;
        public static final int object_reticle_stroke_width = 2131165996;
        public static final int space_3dp = 2131165999;
        public static final int top_action_bar_height = 2131166014;
        public static final int top_action_bar_padding_horizontal = 2131166015;
        public static final int top_action_button_padding = 2131166016;
        public static final int waiting_size = 2131166039;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int anim_ekyc = 2131230841;
        public static final int bg_blue_result_sdk_ekyc = 2131230845;
        public static final int bg_blue_sdk = 2131230846;
        public static final int bg_blue_sdk_ekyc = 2131230847;
        public static final int bg_blue_try_sdk_ekyc = 2131230849;
        public static final int bg_bottom_ekyc = 2131230850;
        public static final int bg_bottom_sheet_ekyc = 2131230851;
        public static final int bg_btn_back_ekyc = 2131230852;
        public static final int bg_btn_gray_ekyc = 2131230853;
        public static final int bg_button_new_ekyc = 2131230854;
        public static final int bg_button_no_padding_new_ekyc = 2131230855;
        public static final int bg_capture_ekyc = 2131230857;
        public static final int bg_err_pink_ekyc = 2131230859;
        public static final int bg_flip_camera = 2131230860;
        public static final int bg_front_sdk_ekyc = 2131230862;
        public static final int bg_info_blue_ekyc = 2131230864;
        public static final int bg_info_teal_ekyb = 2131230865;
        public static final int bg_info_teal_ekyc = 2131230866;
        public static final int bg_infomation_ekyc = 2131230867;
        public static final int bg_information_border_ekyc = 2131230868;
        public static final int bg_main_ekyc = 2131230869;
        public static final int bg_processing_ekyc = 2131230871;
        public static final int bg_progress_bar = 2131230872;
        public static final int bg_progress_blue_ekyc = 2131230874;
        public static final int bg_purple_ekyc = 2131230875;
        public static final int bg_reading_active_ekyc = 2131230876;
        public static final int bg_reading_inactive_ekyc = 2131230877;
        public static final int bg_recapture_ekyc = 2131230878;
        public static final int bg_start_ekyc = 2131230879;
        public static final int bg_video_ekyc = 2131230880;
        public static final int bg_white_sdk_ekyb = 2131230882;
        public static final int bg_white_sdk_ekyc = 2131230883;
        public static final int button_border_ekyc = 2131230892;
        public static final int camera_flash_ekyc = 2131230893;
        public static final int camera_line_ekyc = 2131230894;
        public static final int default_dot = 2131230937;
        public static final int ic_arrow_done = 2131230946;
        public static final int ic_back_circle = 2131230948;
        public static final int ic_back_ekyc = 2131230949;
        public static final int ic_camera_new_ekyc = 2131230950;
        public static final int ic_capture_ekyc = 2131230951;
        public static final int ic_car_new_ekyc = 2131230952;
        public static final int ic_card_new_ekyc = 2131230953;
        public static final int ic_checkbox_circle_ekyc = 2131230954;
        public static final int ic_close_vd_white_24 = 2131230957;
        public static final int ic_delete_ekyc = 2131230958;
        public static final int ic_flash_off_vd_white_24 = 2131230960;
        public static final int ic_flash_on_vd_white_24 = 2131230961;
        public static final int ic_loading_ekyc = 2131230965;
        public static final int ic_nfc_ekyc = 2131230973;
        public static final int ic_nfc_new_ekyc = 2131230974;
        public static final int ic_not_verified_ekyc = 2131230975;
        public static final int ic_passport_new_ekyc = 2131230978;
        public static final int ic_pluss_ekyc = 2131230979;
        public static final int ic_reload_ekyc = 2131230980;
        public static final int ic_switch_camera = 2131230982;
        public static final int ic_switch_camera1 = 2131230983;
        public static final int ic_verified_ekyc = 2131230984;
        public static final int ic_video_ekyc = 2131230985;
        public static final int ic_videocam_ekyc = 2131230986;
        public static final int img_fpt_logo = 2131230987;
        public static final int progress_indeterminate = 2131231072;
        public static final int selected_dot = 2131231076;
        public static final int selector_image_preview_ekyc = 2131231077;
        public static final int tab_color_ekyc = 2131231345;
        public static final int tab_selected_ekyc = 2131231346;
        public static final int tab_selector_ekyc = 2131231347;
        public static final int tab_viewpager_ekyc = 2131231348;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_documentFragment_to_previewFragment = 2131296329;
        public static final int completeButton = 2131296459;
        public static final int documentFragment = 2131296511;
        public static final int fab = 2131296540;
        public static final int faceMatchRow = 2131296541;
        public static final int facematchResult = 2131296542;
        public static final int group = 2131296576;
        public static final int guideLayout = 2131296580;
        public static final int imagePreview = 2131296600;
        public static final int imageView = 2131296601;
        public static final int imageView5 = 2131296604;
        public static final int imageView7 = 2131296605;
        public static final int imgDel = 2131296612;
        public static final int imgDone = 2131296613;
        public static final int imgReCapture = 2131296616;
        public static final int imgSwitch = 2131296618;
        public static final int imgVerifyStatus = 2131296619;
        public static final int label = 2131296660;
        public static final int label_processing = 2131296661;
        public static final int layoutDocument = 2131296668;
        public static final int layoutFrame = 2131296669;
        public static final int layoutFrame1 = 2131296670;
        public static final int layoutLoading = 2131296671;
        public static final int layout_actionbar = 2131296680;
        public static final int listEmployee = 2131296699;
        public static final int liveLayout = 2131296702;
        public static final int liveRow = 2131296703;
        public static final int livenessResult = 2131296704;
        public static final int nav_host_fragment = 2131296775;
        public static final int navigation = 2131296777;
        public static final int progress_circular = 2131296836;
        public static final int recyclerView = 2131296845;
        public static final int recyclerViewTeam = 2131296846;
        public static final int resultFragment = 2131296848;
        public static final int resultImageView = 2131296849;
        public static final int resultLayout = 2131296850;
        public static final int resultRecyclerView = 2131296851;
        public static final int resultText = 2131296852;
        public static final int similarityResult = 2131296932;
        public static final int similarityRow = 2131296933;
        public static final int suggestionTextView = 2131296975;
        public static final int tabLayout = 2131296978;
        public static final int tabLayoutTeam = 2131296979;
        public static final int tab_layout = 2131296981;
        public static final int titleCardView = 2131297026;
        public static final int titleTextView = 2131297028;
        public static final int tracking_overlay = 2131297042;
        public static final int tvTitle = 2131297064;
        public static final int tvTitleGuide = 2131297065;
        public static final int tv_mrz = 2131297068;
        public static final int tv_scanning = 2131297069;
        public static final int value = 2131297080;
        public static final int videoView = 2131297086;
        public static final int viewFinder = 2131297087;
        public static final int viewPager = 2131297088;
        public static final int viewPagerTeam = 2131297089;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_ekyb_new = 2131492892;
        public static final int dialog_layout = 2131492923;
        public static final int dialog_processing_ekyc = 2131492924;
        public static final int document_adapter_footer_item_ekyc = 2131492925;
        public static final int document_adapter_item_kyb = 2131492926;
        public static final int document_fragment_kyb_new = 2131492927;
        public static final int item_list_ekyc = 2131492956;
        public static final int item_result_ekyc = 2131492957;
        public static final int layout_data_item_footer = 2131492961;
        public static final int layout_actionbar_ekyb = 2131492959;
        public static final int layout_guideline_ekyc = 2131492963;
        public static final int layout_progress = 2131492966;
        public static final int layout_progress_ekyc = 2131492967;
        public static final int result_fragment_kyb_new = 2131493045;
        public static final int result_fragment_new = 2131493046;
        public static final int result_viewpager = 2131493047;
        public static final int result_viewpager_team = 2131493048;
        public static final int table_view = 2131493056;

        private layout() {
        }
    }

    public static final class navigation {
        public static final int navigation_kyb_new = 2131755008;

        private navigation() {
        }
    }

    public static final class string {
        public static final int age_at_issue = 2131951647;
        public static final int been_expired = 2131951654;
        public static final int capture_front_card = 2131951661;
        public static final int check_id_card = 2131951696;
        public static final int completed = 2131951741;
        public static final int corner = 2131951742;
        public static final int current_age = 2131951743;
        public static final int dob_format = 2131951745;
        public static final int dob_is_later = 2131951746;
        public static final int doe_format = 2131951747;
        public static final int doi_format = 2131951748;
        public static final int doi_is_later = 2131951749;
        public static final int driver_front_title_new = 2131951750;
        public static final int driver_license_result_title = 2131951751;
        public static final int edited = 2131951752;
        public static final int error_hash_verify = 2131951782;
        public static final int extract_id = 2131951785;
        public static final int face_tab_title = 2131951789;
        public static final int find_province = 2131951794;
        public static final int fpt_ai_ekyc = 2131951796;
        public static final int front_null_field = 2131951797;
        public static final int gender_code = 2131951801;
        public static final int id_format = 2131951811;
        public static final int id_front_title_new = 2131951812;
        public static final int id_front_title_qr = 2131951813;
        public static final int id_result_title = 2131951814;
        public static final int idcard_text = 2131951815;
        public static final int invalid_case = 2131951852;
        public static final int kyc_account_verification_title = 2131951854;
        public static final int kyc_back_title = 2131951855;
        public static final int kyc_cancel = 2131951856;
        public static final int kyc_capture_suggestion = 2131951857;
        public static final int kyc_error = 2131951858;
        public static final int kyc_error_occur = 2131951859;
        public static final int kyc_exit = 2131951860;
        public static final int kyc_face_center = 2131951861;
        public static final int kyc_face_closer = 2131951862;
        public static final int kyc_face_further = 2131951863;
        public static final int kyc_face_hold = 2131951864;
        public static final int kyc_face_more = 2131951865;
        public static final int kyc_face_not_match = 2131951866;
        public static final int kyc_face_turn1 = 2131951867;
        public static final int kyc_face_turn2 = 2131951868;
        public static final int kyc_face_turn3 = 2131951869;
        public static final int kyc_front_title = 2131951870;
        public static final int kyc_id_center = 2131951871;
        public static final int kyc_id_order_back = 2131951872;
        public static final int kyc_id_order_front = 2131951873;
        public static final int kyc_id_wrong = 2131951874;
        public static final int kyc_ideal_pose = 2131951875;
        public static final int kyc_information = 2131951876;
        public static final int kyc_ktp = 2131951877;
        public static final int kyc_kyb = 2131951878;
        public static final int kyc_label_back = 2131951879;
        public static final int kyc_label_front = 2131951880;
        public static final int kyc_list_people = 2131951881;
        public static final int kyc_next = 2131951882;
        public static final int kyc_nfc_title = 2131951883;
        public static final int kyc_no_connection = 2131951884;
        public static final int kyc_no_internet = 2131951885;
        public static final int kyc_no_success = 2131951886;
        public static final int kyc_not_verified = 2131951887;
        public static final int kyc_passport_title = 2131951888;
        public static final int kyc_processing = 2131951889;
        public static final int kyc_reading = 2131951890;
        public static final int kyc_ready_to_scan = 2131951891;
        public static final int kyc_recapture = 2131951892;
        public static final int kyc_scanning = 2131951893;
        public static final int kyc_selfie_notice = 2131951894;
        public static final int kyc_selfie_notice1 = 2131951895;
        public static final int kyc_selfie_suggestion1 = 2131951896;
        public static final int kyc_selfie_title = 2131951897;
        public static final int kyc_sim = 2131951898;
        public static final int kyc_skip = 2131951899;
        public static final int kyc_step_11 = 2131951900;
        public static final int kyc_step_22 = 2131951901;
        public static final int kyc_success = 2131951902;
        public static final int kyc_switch_document_title = 2131951903;
        public static final int kyc_try_again = 2131951904;
        public static final int kyc_uploading = 2131951905;
        public static final int kyc_verified = 2131951906;
        public static final int kyc_version = 2131951907;
        public static final int kyc_video_instruction = 2131951908;
        public static final int kyc_video_suggestion1 = 2131951909;
        public static final int kyc_video_title = 2131951910;
        public static final int kyc_your_selfie = 2131951911;
        public static final int label_address = 2131951912;
        public static final int label_date_of_birth = 2131951913;
        public static final int label_district = 2131951914;
        public static final int label_ethnicity = 2131951915;
        public static final int label_expired_date = 2131951916;
        public static final int label_father_name = 2131951917;
        public static final int label_features = 2131951918;
        public static final int label_home = 2131951919;
        public static final int label_id = 2131951920;
        public static final int label_id_number = 2131951921;
        public static final int label_issue_date = 2131951922;
        public static final int label_issue_location = 2131951923;
        public static final int label_kyc_version = 2131951924;
        public static final int label_mother_name = 2131951925;
        public static final int label_name = 2131951926;
        public static final int label_nationality = 2131951927;
        public static final int label_partner_name = 2131951928;
        public static final int label_passport_number = 2131951929;
        public static final int label_place_of_birth = 2131951930;
        public static final int label_place_of_issue = 2131951931;
        public static final int label_prev_number = 2131951932;
        public static final int label_province = 2131951933;
        public static final int label_religion = 2131951934;
        public static final int label_sex = 2131951935;
        public static final int label_street = 2131951936;
        public static final int label_verified = 2131951937;
        public static final int label_ward = 2131951939;
        public static final int let_s_try_again = 2131951940;
        public static final int nationality = 2131952045;
        public static final int no_glare_or_extreme_lighting = 2131952050;
        public static final int no_internet_server_busy = 2131952051;
        public static final int null_field = 2131952052;
        public static final int other_case = 2131952053;
        public static final int passport_result_tile = 2131952054;
        public static final int permission_deny_text = 2131952061;
        public static final int photocopied = 2131952062;
        public static final int please_choose_kyc = 2131952064;
        public static final int post_check_other_case = 2131952065;
        public static final int press_to_capture = 2131952066;
        public static final int read_nfc_tag = 2131952070;
        public static final int recaptured = 2131952073;
        public static final int record = 2131952074;
        public static final int required_nfc_not_supported = 2131952075;
        public static final int required_perms_not_given = 2131952076;
        public static final int retake_message = 2131952077;
        public static final int same_type = 2131952079;
        public static final int scan_mrz_behide_the_id_card = 2131952080;
        public static final int scan_mrz_guide_line = 2131952081;
        public static final int scan_nfc_done = 2131952082;
        public static final int scan_nfc_without_mrz_error = 2131952083;
        public static final int screen_record_video = 2131952084;
        public static final int screen_scan_nfc = 2131952085;
        public static final int settings = 2131952095;
        public static final int submit = 2131952109;
        public static final int switch_document_time = 2131952111;
        public static final int verification_result = 2131952125;
        public static final int warning_enable_nfc = 2131952129;
        public static final int we_need_to_clearer_video_selfie = 2131952130;
        public static final int year_in_dob = 2131952131;
        public static final int years_15 = 2131952132;
        public static final int years_25 = 2131952133;
        public static final int years_40 = 2131952134;
        public static final int years_60 = 2131952135;
        public static final int years_limit = 2131952136;

        private string() {
        }
    }

    public static final class style {
        public static final int EkycSdkTheme = 2132017443;
        public static final int EkycTheme = 2132017444;
        public static final int IdentifyCardDetailTextContent = 2132017445;
        public static final int IdentifyCardDetailTextTitle = 2132017446;
        public static final int OcrBottomSheetTheme = 2132017481;
        public static final int OcrCustomBottomSheetStyle = 2132017482;
        public static final int TabTextAppearance = 2132017579;
        public static final int Title = 2132017929;
        public static final int bold = 2132018313;
        public static final int detail = 2132018322;
        public static final int normal = 2132018325;
        public static final int roundedCornersImageView = 2132018327;
        public static final int style_dashboard_dialog = 2132018328;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] OverlayViewVision = {R.attr.designScreenWidth};
        public static final int OverlayViewVision_designScreenWidth = 0;

        private styleable() {
        }
    }

    public static final class xml {
        public static final int network_security_config = 2132148228;

        private xml() {
        }
    }

    private R() {
    }
}
