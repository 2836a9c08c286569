package com.fpt.fci.ekycfull;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int alpha_animation = 2130968588;
        public static final int zoom = 2130968662;
        public static final int zoom_in = 2130968663;
        public static final int zoom_out = 2130968664;

        private anim() {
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
        public static final int front_color = 2131099853;
        public static final int gray = 2131099859;
        public static final int guide_color = 2131099862;
        public static final int home_gray = 2131099865;
        public static final int main_color = 2131100305;
        public static final int purple_200 = 2131100561;
        public static final int purple_500 = 2131100562;
        public static final int purple_700 = 2131100563;
        public static final int result_label = 2131100565;
        public static final int tab_color = 2131100593;
        public static final int tab_selected = 2131100594;
        public static final int tab_text_color = 2131100595;
        public static final int teal_200 = 2131100598;
        public static final int teal_700 = 2131100599;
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
        public static final int button_text_size = 2131165277;
        public static final int font_size_small = 2131165363;
        public static final int image_card_preview_h = 2131165371;
        public static final int image_card_preview_h_b = 2131165372;
        public static final int image_card_preview_stroke_width = 2131165373;
        public static final int image_card_preview_w = 2131165374;
        public static final int image_result_preview_h = 2131165375;
        public static final int image_result_preview_w = 2131165376;
        public static final int object_reticle_outer_ring_stroke_width = 2131165993;
        public static final int ring_size = 2131165997;
        public static final int space_3dp = 2131165999;
        public static final int standard_margin = 2131166000;
        public static final int standard_padding = 2131166001;
        public static final int top_action_bar_height = 2131166014;
        public static final int top_action_bar_padding_horizontal = 2131166015;
        public static final int top_action_button_padding = 2131166016;
        public static final int waiting_size = 2131166039;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int anim_ekyc = 2131230841;
        public static final int bg_blue_sdk = 2131230846;
        public static final int bg_blue_try_sdk = 2131230848;
        public static final int bg_bottom_ekyc = 2131230850;
        public static final int bg_bottom_sheet_ekyc = 2131230851;
        public static final int bg_btn_back_ekyc = 2131230852;
        public static final int bg_btn_gray_ekyc = 2131230853;
        public static final int bg_button_new_ekyc = 2131230854;
        public static final int bg_button_no_padding_new_ekyc = 2131230855;
        public static final int bg_capture_border = 2131230856;
        public static final int bg_capture_ekyc = 2131230857;
        public static final int bg_err_pink = 2131230858;
        public static final int bg_flip_camera = 2131230860;
        public static final int bg_front_sdk = 2131230861;
        public static final int bg_info_blue = 2131230863;
        public static final int bg_infomation_ekyc = 2131230867;
        public static final int bg_information_border_ekyc = 2131230868;
        public static final int bg_main_ekyc = 2131230869;
        public static final int bg_nfc = 2131230870;
        public static final int bg_processing_ekyc = 2131230871;
        public static final int bg_progress_blue = 2131230873;
        public static final int bg_purple_ekyc = 2131230875;
        public static final int bg_reading_active_ekyc = 2131230876;
        public static final int bg_reading_inactive_ekyc = 2131230877;
        public static final int bg_recapture_ekyc = 2131230878;
        public static final int bg_start_ekyc = 2131230879;
        public static final int bg_video_ekyc = 2131230880;
        public static final int bg_white_sdk = 2131230881;
        public static final int button_border_ekyc = 2131230892;
        public static final int camera_flash_ekyc = 2131230893;
        public static final int camera_line_ekyc = 2131230894;
        public static final int ic_back = 2131230947;
        public static final int ic_camera_new_ekyc = 2131230950;
        public static final int ic_capture_ekyc = 2131230951;
        public static final int ic_car_new_ekyc = 2131230952;
        public static final int ic_card_new_ekyc = 2131230953;
        public static final int ic_checkbox_circle_ekyc = 2131230954;
        public static final int ic_close_vd_white_24 = 2131230957;
        public static final int ic_flash_off_vd_white_24 = 2131230960;
        public static final int ic_flash_on_vd_white_24 = 2131230961;
        public static final int ic_loading_ekyc = 2131230965;
        public static final int ic_nfc_ekyc = 2131230973;
        public static final int ic_nfc_new_ekyc = 2131230974;
        public static final int ic_not_verified_ekyc = 2131230975;
        public static final int ic_passport_new_ekyc = 2131230978;
        public static final int ic_reload_ekyc = 2131230980;
        public static final int ic_switch_camera = 2131230982;
        public static final int ic_switch_camera1 = 2131230983;
        public static final int ic_verified_ekyc = 2131230984;
        public static final int ic_video_ekyc = 2131230985;
        public static final int ic_videocam_ekyc = 2131230986;
        public static final int img_fpt_logo = 2131230987;
        public static final int progress_indeterminate = 2131231072;
        public static final int selector_image_preview_ekyc = 2131231077;
        public static final int tab_color_ekyc = 2131231345;
        public static final int tab_selected_ekyc = 2131231346;
        public static final int tab_selector_ekyc = 2131231347;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_documentFragment_to_previewFragment = 2131296329;
        public static final int action_nfcFragment_to_videoFragment = 2131296337;
        public static final int action_previewFragment_to_nfcFragment = 2131296338;
        public static final int action_videoFragment_to_resultFragment = 2131296340;
        public static final int animationView = 2131296355;
        public static final int audio_selection = 2131296361;
        public static final int bottomView = 2131296386;
        public static final int btnConfirm = 2131296397;
        public static final int btnDelivery = 2131296398;
        public static final int btnIdentity = 2131296399;
        public static final int btnNFC = 2131296400;
        public static final int btnNfc = 2131296401;
        public static final int btnNfcWith = 2131296402;
        public static final int btnPassport = 2131296403;
        public static final int btn_cancel = 2131296404;
        public static final int btn_scan_mrz = 2131296405;
        public static final int btn_scan_nfc = 2131296406;
        public static final int camera_button = 2131296415;
        public static final int capture_button = 2131296418;
        public static final int capture_status = 2131296419;
        public static final int close_button = 2131296445;
        public static final int completeButton = 2131296459;
        public static final int container = 2131296464;
        public static final int coordinator_layout = 2131296479;
        public static final int countDownTextView = 2131296481;
        public static final int documentFragment = 2131296511;
        public static final int fab = 2131296540;
        public static final int faceMatchRow = 2131296541;
        public static final int facematchResult = 2131296542;
        public static final int flash_button = 2131296558;
        public static final int fragmentScan = 2131296564;
        public static final int frameLayout = 2131296566;
        public static final int group = 2131296576;
        public static final int guideLayout = 2131296580;
        public static final int horizontal_guideline = 2131296588;
        public static final int ic_checked_mrz = 2131296592;
        public static final int imageView = 2131296601;
        public static final int imageView2 = 2131296602;
        public static final int imageView3 = 2131296603;
        public static final int imageView5 = 2131296604;
        public static final int img = 2131296611;
        public static final int imgFrame = 2131296614;
        public static final int imgFrame1 = 2131296615;
        public static final int imgScan = 2131296617;
        public static final int imgSwitch = 2131296618;
        public static final int imgVerifyStatus = 2131296619;
        public static final int img_camera = 2131296626;
        public static final int label = 2131296660;
        public static final int label_processing = 2131296661;
        public static final int label_sub_title = 2131296662;
        public static final int label_title = 2131296663;
        public static final int layoutFrame = 2131296669;
        public static final int layoutFrame1 = 2131296670;
        public static final int layoutLoading = 2131296671;
        public static final int layoutPreviewError = 2131296672;
        public static final int layoutVideo = 2131296673;
        public static final int layout_actionbar = 2131296680;
        public static final int layout_guideline = 2131296682;
        public static final int liveLayout = 2131296702;
        public static final int liveRow = 2131296703;
        public static final int livenessResult = 2131296704;
        public static final int mGraphicOverlay = 2131296709;
        public static final int mPreview = 2131296710;
        public static final int nav_host_fragment = 2131296775;
        public static final int navigation = 2131296777;
        public static final int nextButton = 2131296789;
        public static final int nfcFragment = 2131296790;
        public static final int ocrLayout = 2131296802;
        public static final int previewFragment = 2131296830;
        public static final int previewImageView = 2131296831;
        public static final int previewLayout = 2131296832;
        public static final int previewView = 2131296833;
        public static final int preview_display_layout = 2131296834;
        public static final int progress_circular = 2131296836;
        public static final int quality_selection = 2131296838;
        public static final int recaptureButton = 2131296843;
        public static final int resultFragment = 2131296848;
        public static final int resultImageView = 2131296849;
        public static final int resultRecyclerView = 2131296851;
        public static final int resultText = 2131296852;
        public static final int ring1 = 2131296866;
        public static final int ring2 = 2131296867;
        public static final int ring3 = 2131296868;
        public static final int ring4 = 2131296869;
        public static final int ring5 = 2131296870;
        public static final int ring_container = 2131296871;
        public static final int scanLayout = 2131296891;
        public static final int scanner_overlay = 2131296892;
        public static final int similarityResult = 2131296932;
        public static final int similarityRow = 2131296933;
        public static final int stop_button = 2131296971;
        public static final int suggestionTextView = 2131296975;
        public static final int switchLayout = 2131296977;
        public static final int tabLayout = 2131296978;
        public static final int textView = 2131297006;
        public static final int textView2 = 2131297007;
        public static final int textView3 = 2131297008;
        public static final int textView4 = 2131297009;
        public static final int textView5 = 2131297010;
        public static final int textView6 = 2131297011;
        public static final int titleCardView = 2131297026;
        public static final int titleTextView = 2131297028;
        public static final int tvBack = 2131297051;
        public static final int tvCancel = 2131297052;
        public static final int tvCode = 2131297053;
        public static final int tvErr = 2131297054;
        public static final int tvFront = 2131297055;
        public static final int tvFrontBack = 2131297056;
        public static final int tvNotice = 2131297057;
        public static final int tvNotice1 = 2131297058;
        public static final int tvPose = 2131297059;
        public static final int tvPress = 2131297060;
        public static final int tvQRCode = 2131297061;
        public static final int tvRead = 2131297062;
        public static final int tvStep2 = 2131297063;
        public static final int tvTitle = 2131297064;
        public static final int tvTitleGuide = 2131297065;
        public static final int tvTry = 2131297066;
        public static final int tv_message = 2131297067;
        public static final int tv_mrz = 2131297068;
        public static final int tv_scanning = 2131297069;
        public static final int tv_title = 2131297070;
        public static final int value = 2131297080;
        public static final int vertical_guideline = 2131297081;
        public static final int videoFragment = 2131297083;
        public static final int videoFragment1 = 2131297084;
        public static final int videoFragmentX = 2131297085;
        public static final int videoView = 2131297086;
        public static final int viewFinder = 2131297087;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_ekyc_new = 2131492893;
        public static final int bottom_sheet_scan_nfc = 2131492898;
        public static final int dialog_layout = 2131492923;
        public static final int dialog_processing_ekyc = 2131492924;
        public static final int document_fragment_new = 2131492928;
        public static final int fragment_capture = 2131492930;
        public static final int fragment_choose_ekyc = 2131492931;
        public static final int fragment_qr_code = 2131492932;
        public static final int fragment_scan_ekyc = 2131492933;
        public static final int item_ekyc = 2131492955;
        public static final int item_result_ekyc = 2131492957;
        public static final int layout_actionbar = 2131492958;
        public static final int layout_choose = 2131492960;
        public static final int layout_data_item_footer = 2131492961;
        public static final int layout_guide_switch = 2131492962;
        public static final int layout_guideline_ekyc = 2131492963;
        public static final int layout_guideline_video_new = 2131492964;
        public static final int layout_guideline_video_new_vision = 2131492965;
        public static final int layout_progress = 2131492966;
        public static final int preview_fragment_new = 2131493040;
        public static final int preview_video_fragment_new = 2131493041;
        public static final int result_fragment_new = 2131493046;
        public static final int smart_scanner_fragment = 2131493054;
        public static final int top_action_bar_in_live_camera = 2131493057;
        public static final int video_fragment_new = 2131493065;
        public static final int video_fragment_new_vision = 2131493066;
        public static final int video_fragment_new_vision_x = 2131493067;

        private layout() {
        }
    }

    public static final class navigation {
        public static final int navigation_new = 2131755009;

        private navigation() {
        }
    }

    public static final class raw {
        public static final int animation = 2131886080;

        private raw() {
        }
    }

    public static final class string {
        public static final int account_verification_title = 2131951646;
        public static final int age_at_issue = 2131951647;
        public static final int back_tab_title = 2131951652;
        public static final int back_title = 2131951653;
        public static final int been_expired = 2131951654;
        public static final int capture_front_card = 2131951661;
        public static final int capture_suggestion = 2131951662;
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
        public static final int ekyc_cancel = 2131951753;
        public static final int ekyc_error = 2131951754;
        public static final int ekyc_error_occur = 2131951755;
        public static final int ekyc_exit = 2131951756;
        public static final int ekyc_face_center = 2131951757;
        public static final int ekyc_face_closer = 2131951758;
        public static final int ekyc_face_further = 2131951759;
        public static final int ekyc_face_hold = 2131951760;
        public static final int ekyc_face_more = 2131951761;
        public static final int ekyc_face_turn1 = 2131951762;
        public static final int ekyc_face_turn2 = 2131951763;
        public static final int ekyc_face_turn3 = 2131951764;
        public static final int ekyc_information = 2131951765;
        public static final int ekyc_ktp = 2131951766;
        public static final int ekyc_no_connection = 2131951767;
        public static final int ekyc_no_internet = 2131951768;
        public static final int ekyc_no_success = 2131951769;
        public static final int ekyc_not_verified = 2131951770;
        public static final int ekyc_processing = 2131951771;
        public static final int ekyc_reading = 2131951772;
        public static final int ekyc_scanning = 2131951773;
        public static final int ekyc_sim = 2131951774;
        public static final int ekyc_skip = 2131951775;
        public static final int ekyc_success = 2131951776;
        public static final int ekyc_uploading = 2131951777;
        public static final int ekyc_verified = 2131951778;
        public static final int ekyc_version = 2131951779;
        public static final int ekyc_your_selfie = 2131951780;
        public static final int error_hash_verify = 2131951782;
        public static final int extract_id = 2131951785;
        public static final int face_not_match = 2131951788;
        public static final int face_tab_title = 2131951789;
        public static final int find_province = 2131951794;
        public static final int fpt_ai_ekyc = 2131951796;
        public static final int front_null_field = 2131951797;
        public static final int front_tab_title = 2131951798;
        public static final int front_title = 2131951799;
        public static final int gender_code = 2131951801;
        public static final int home_demo_chip_id = 2131951808;
        public static final int home_start = 2131951809;
        public static final int id_format = 2131951811;
        public static final int id_front_title_new = 2131951812;
        public static final int id_front_title_qr = 2131951813;
        public static final int id_result_title = 2131951814;
        public static final int idcard_text = 2131951815;
        public static final int ideal_pose = 2131951816;
        public static final int invalid_case = 2131951852;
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
        public static final int label_version = 2131951938;
        public static final int label_ward = 2131951939;
        public static final int let_s_try_again = 2131951940;
        public static final int nationality = 2131952045;
        public static final int next = 2131952048;
        public static final int nfc_title = 2131952049;
        public static final int no_glare_or_extreme_lighting = 2131952050;
        public static final int no_internet_server_busy = 2131952051;
        public static final int null_field = 2131952052;
        public static final int other_case = 2131952053;
        public static final int passport_result_tile = 2131952054;
        public static final int passport_title = 2131952055;
        public static final int permission_deny_text = 2131952061;
        public static final int photocopied = 2131952062;
        public static final int please_choose_ekyc = 2131952063;
        public static final int post_check_other_case = 2131952065;
        public static final int press_to_capture = 2131952066;
        public static final int read_nfc_tag = 2131952070;
        public static final int ready_to_scan = 2131952071;
        public static final int recapture = 2131952072;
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
        public static final int selfie_notice = 2131952091;
        public static final int selfie_notice1 = 2131952092;
        public static final int selfie_suggestion1 = 2131952093;
        public static final int selfie_title = 2131952094;
        public static final int settings = 2131952095;
        public static final int step_11 = 2131952107;
        public static final int step_22 = 2131952108;
        public static final int submit = 2131952109;
        public static final int switch_document_time = 2131952111;
        public static final int switch_document_title = 2131952112;
        public static final int try_agan = 2131952116;
        public static final int verification_result = 2131952125;
        public static final int video_instruction = 2131952126;
        public static final int video_suggestion1 = 2131952127;
        public static final int video_title = 2131952128;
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

    public static final class xml {
        public static final int network_security_config = 2132148228;

        private xml() {
        }
    }
}
