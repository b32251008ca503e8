package com.daltador;

public final class R {
    private R() {
    }

    public static final class color {
        public static int buttonPrimary = 2131034151;
        public static int buttonPrimaryText = 2131034152;
        public static int buttonStop = 2131034153;
        public static int buttonStopText = 2131034154;
        public static int buttonTonal = 2131034155;
        public static int buttonTonalText = 2131034156;
        public static int chipText = 2131034165;
        public static int consoleCardAccent = 2131034166;
        public static int consoleCardStroke = 2131034167;
        public static int consoleCardSurface = 2131034168;
        public static int danger = 2131034169;
        public static int dangerSoft = 2131034170;
        public static int heroBadgeStroke = 2131034217;
        public static int heroBadgeSurface = 2131034218;
        public static int heroBody = 2131034219;
        public static int heroBottom = 2131034220;
        public static int heroChipStroke = 2131034221;
        public static int heroChipSurface = 2131034222;
        public static int heroMuted = 2131034223;
        public static int heroStroke = 2131034224;
        public static int heroTitle = 2131034225;
        public static int heroTop = 2131034226;
        public static int inputSurface = 2131034229;
        public static int navActive = 2131034884;
        public static int navInactive = 2131034885;
        public static int navIndicator = 2131034886;
        public static int navStroke = 2131034887;
        public static int navSurface = 2131034888;
        public static int nav_item_tint = 2131034889;
        public static int overlayScrim = 2131034892;
        public static int panelStroke = 2131034893;
        public static int panelSurface = 2131034894;
        public static int seed = 2131034909;
        public static int statusRunning = 2131034910;
        public static int statusRunningBg = 2131034911;
        public static int statusStopped = 2131034912;
        public static int statusStoppedBg = 2131034913;
        public static int statusUnknown = 2131034914;
        public static int statusUnknownBg = 2131034915;
        public static int surfaceCanvas = 2131034916;
        public static int textMuted = 2131034923;
        public static int textStrong = 2131034924;

        private color() {
        }
    }

    public static final class dimen {
        public static int config_auth_label_width = 2131099741;
        public static int info_row_label_width = 2131099803;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int bg_app_canvas = 2131165305;
        public static int bg_bottom_navigation = 2131165306;
        public static int bg_console_panel = 2131165307;
        public static int bg_data_strip = 2131165308;
        public static int bg_error_panel = 2131165309;
        public static int bg_hero_badge = 2131165310;
        public static int bg_hero_chip = 2131165311;
        public static int bg_hero_panel = 2131165312;
        public static int bg_nav_indicator = 2131165313;
        public static int bg_status_chip = 2131165314;
        public static int bg_status_chip_soft = 2131165315;
        public static int ic_auto_start_power = 2131165330;
        public static int ic_hero_admin_panel = 2131165339;
        public static int ic_hero_memory = 2131165340;
        public static int ic_log_export = 2131165342;
        public static int ic_nav_config = 2131165350;
        public static int ic_nav_home = 2131165351;
        public static int ic_nav_log = 2131165352;
        public static int ic_service_start = 2131165354;
        public static int ic_service_stop = 2131165355;
        public static int ic_service_uninstall = 2131165356;

        private drawable() {
        }
    }

    public static final class id {
        public static int abiValue = 2131230734;
        public static int accessPasswordInput = 2131230736;
        public static int accessPasswordRow = 2131230737;
        public static int applyConfigButton = 2131230803;
        public static int authEnabledSwitch = 2131230807;
        public static int authOptionsCard = 2131230808;
        public static int autoStartSwitch = 2131230813;
        public static int blockingMessage = 2131230820;
        public static int blockingOverlay = 2131230821;
        public static int blockingTitle = 2131230822;
        public static int bottomNavigation = 2131230824;
        public static int configEditText = 2131230853;
        public static int configHorizontalScrollView = 2131230854;
        public static int configScrollView = 2131230855;
        public static int consoleAccessPanel = 2131230857;
        public static int consoleCredentialRow = 2131230858;
        public static int consoleCredentialValue = 2131230859;
        public static int consoleUrlRow = 2131230860;
        public static int consoleUrlValue = 2131230861;
        public static int executionAccessErrorCard = 2131230919;
        public static int executionAccessErrorText = 2131230920;
        public static int heroBadgeText = 2131230950;
        public static int heroCard = 2131230951;
        public static int identityValue = 2131230960;
        public static int installDirRow = 2131230969;
        public static int installDirValue = 2131230970;
        public static int languageButton = 2131230978;
        public static int logContentText = 2131230988;
        public static int logExportButton = 2131230989;
        public static int logHorizontalScrollView = 2131230990;
        public static int logScrollView = 2131230991;
        public static int mcpEndpointRow = 2131231018;
        public static int mcpEndpointValue = 2131231019;
        public static int nav_config = 2131231054;
        public static int nav_home = 2131231055;
        public static int nav_log = 2131231056;
        public static int progressBar = 2131231110;
        public static int progressHint = 2131231111;
        public static int progressMessage = 2131231112;
        public static int progressPercent = 2131231113;
        public static int progressStage = 2131231114;
        public static int progressTitle = 2131231115;
        public static int rootAccessValue = 2131231127;
        public static int serviceConsoleCard = 2131231153;
        public static int serviceStateChip = 2131231154;
        public static int shizukuAccessValue = 2131231157;
        public static int startButton = 2131231184;
        public static int stopButton = 2131231191;
        public static int titleText = 2131231229;
        public static int uninstallButton = 2131231248;
        public static int viewPager = 2131231253;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int dialog_download_progress = 2131427373;
        public static int page_config = 2131427433;
        public static int page_home = 2131427434;
        public static int page_log = 2131427435;

        private layout() {
        }
    }

    public static final class menu {
        public static int main_navigation = 2131558400;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;

        private mipmap() {
        }
    }

    public static final class string {
        public static int action_ini_write_failed = 2131755035;
        public static int action_ini_written = 2131755036;
        public static int action_install_failed = 2131755037;
        public static int action_installed_version = 2131755038;
        public static int action_service_already_stopped = 2131755039;
        public static int action_service_removed = 2131755040;
        public static int action_service_start_failed = 2131755041;
        public static int action_service_start_timed_out = 2131755042;
        public static int action_service_started = 2131755043;
        public static int action_service_stop_signal_failed = 2131755044;
        public static int action_service_stop_timed_out = 2131755045;
        public static int action_service_stopped = 2131755046;
        public static int action_uninstall_failed = 2131755047;
        public static int all_files_access_denied = 2131755048;
        public static int already_up_to_date = 2131755049;
        public static int app_install_permission_required = 2131755051;
        public static int app_name = 2131755052;
        public static int app_update_available = 2131755053;
        public static int apply_config = 2131755055;
        public static int applying_config = 2131755056;
        public static int auth_password_length_invalid = 2131755057;
        public static int auth_password_required = 2131755058;
        public static int auto_start_disabled = 2131755059;
        public static int auto_start_enabled = 2131755060;
        public static int auto_start_label = 2131755061;
        public static int checking_service_files = 2131755078;
        public static int checking_update = 2131755079;
        public static int config_access_password_label = 2131755081;
        public static int config_auth_enabled_label = 2131755082;
        public static int config_hint = 2131755083;
        public static int config_panel_title = 2131755084;
        public static int config_subtitle = 2131755085;
        public static int copied_to_clipboard = 2131755086;
        public static int dashboard_title = 2131755087;
        public static int download_now = 2131755088;
        public static int downloading_app_version = 2131755089;
        public static int downloading_version = 2131755090;
        public static int execution_access_error_message = 2131755093;
        public static int hero_badge = 2131755097;
        public static int hero_subtitle = 2131755098;
        public static int identity_root = 2131755101;
        public static int identity_shizuku = 2131755102;
        public static int identity_shizuku_root = 2131755103;
        public static int identity_unavailable = 2131755104;
        public static int ini_empty = 2131755105;
        public static int ini_invalid_format = 2131755106;
        public static int ini_missing_default_section = 2131755107;
        public static int ini_missing_port = 2131755108;
        public static int ini_valid = 2131755109;
        public static int install_failed = 2131755110;
        public static int install_required = 2131755111;
        public static int label_abi = 2131755113;
        public static int label_console_credential = 2131755114;
        public static int label_console_url = 2131755115;
        public static int label_identity = 2131755116;
        public static int label_mcp_endpoint = 2131755117;
        public static int language_switched = 2131755118;
        public static int language_toggle = 2131755119;
        public static int last_action_format = 2131755120;
        public static int last_action_idle = 2131755121;
        public static int later = 2131755122;
        public static int log_empty = 2131755123;
        public static int log_export = 2131755124;
        public static int log_export_empty = 2131755125;
        public static int log_export_failed = 2131755126;
        public static int log_export_success = 2131755127;
        public static int log_panel_title = 2131755128;
        public static int log_unavailable = 2131755129;
        public static int mcp_export_root_cert = 2131755168;
        public static int mcp_https_cert_dialog_message = 2131755169;
        public static int mcp_https_cert_dialog_title = 2131755170;
        public static int no_execution_identity = 2131755233;
        public static int none_text = 2131755234;
        public static int permission_access_title = 2131755240;
        public static int permission_root_label = 2131755241;
        public static int permission_shizuku_label = 2131755242;
        public static int preparing_download = 2131755243;
        public static int progress_hint = 2131755244;
        public static int progress_percent = 2131755245;
        public static int progress_stage_fetching = 2131755246;
        public static int progress_stage_fetching_app = 2131755247;
        public static int progress_stage_streaming = 2131755248;
        public static int progress_stage_transfer = 2131755249;
        public static int progress_streaming = 2131755250;
        public static int progress_title = 2131755251;
        public static int reboot_recommended_message = 2131755252;
        public static int reboot_recommended_title = 2131755253;
        public static int removing_service = 2131755254;
        public static int root_cert_export_failed = 2131755255;
        public static int root_cert_export_success = 2131755256;
        public static int root_status_available = 2131755257;
        public static int root_status_unavailable = 2131755258;
        public static int runtime_install_dir = 2131755259;
        public static int runtime_installed_version = 2131755260;
        public static int runtime_probe_failed = 2131755261;
        public static int service_starting_message = 2131755266;
        public static int service_starting_title = 2131755267;
        public static int service_state_checking = 2131755268;
        public static int service_state_running = 2131755269;
        public static int service_state_stopped = 2131755270;
        public static int service_state_unavailable = 2131755271;
        public static int service_state_unknown = 2131755272;
        public static int service_stopping_title = 2131755273;
        public static int shizuku_status_ready = 2131755274;
        public static int shizuku_status_unauthorized = 2131755275;
        public static int skip_version = 2131755278;
        public static int start_service = 2131755279;
        public static int starting_native_service = 2131755280;
        public static int status_panel_title = 2131755282;
        public static int stop_service = 2131755283;
        public static int stopping_and_removing_service = 2131755284;
        public static int stopping_native_service = 2131755285;
        public static int storage_permission_denied = 2131755286;
        public static int tab_config = 2131755287;
        public static int tab_home = 2131755288;
        public static int tab_log = 2131755289;
        public static int unexpected_failure = 2131755290;
        public static int uninstall_confirm_message = 2131755291;
        public static int uninstall_confirm_title = 2131755292;
        public static int uninstall_service = 2131755293;
        public static int update = 2131755294;
        public static int update_available = 2131755295;
        public static int update_check_failed = 2131755296;
        public static int version_label = 2131755297;

        private string() {
        }
    }

    public static final class style {
        public static int ShapeAppearance_Daltador_NavIndicator = 2131820885;
        public static int TextAppearance_Daltador_Nav_Active = 2131821012;
        public static int TextAppearance_Daltador_Nav_Inactive = 2131821013;
        public static int Theme_Daltador = 2131821098;
        public static int ThemeOverlay_Daltador_MaterialAlertDialog = 2131821186;
        public static int Widget_Daltador_Button_DangerOutline = 2131821377;
        public static int Widget_Daltador_Button_Primary = 2131821378;
        public static int Widget_Daltador_Button_Stop = 2131821379;
        public static int Widget_Daltador_Button_Tonal = 2131821380;
        public static int Widget_Daltador_NavIndicator = 2131821381;
        public static int Widget_Daltador_NavIndicator_Hidden = 2131821382;
        public static int Widget_Daltador_TextInput_Inline = 2131821383;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;
        public static int file_paths = 2131951618;

        private xml() {
        }
    }
}
