package game.syronor.billing;

public final class R {
    private R() {}

    public static final class array {
        public static int kb_item_code = 2130903040;
        public static int kb_item_detail = 2130903041;
        public static int kb_item_icon = 2130903042;
        public static int kb_item_name = 2130903043;
        public static int kb_item_point = 2130903044;
        public static int kb_item_price = 2130903045;

        private array() {}
    }
    public static final class bool {
        public static int kb_monthly_limit = 2131034117;

        private bool() {}
    }
    public static final class drawable {
        public static int kb_age_check_button_normal = 2131230838;
        public static int kb_age_check_button_pressed = 2131230839;
        public static int kb_age_check_list_selector = 2131230840;

        private drawable() {}
    }
    public static final class id {
        public static int kb_age_check_dialog_body = 2131296372;
        public static int kb_age_check_dialog_listview = 2131296373;
        public static int kb_listview1 = 2131296374;
        public static int kb_main = 2131296375;
        public static int kb_point_restore_input = 2131296376;
        public static int kb_sku_row_icon = 2131296377;
        public static int kb_sku_row_textview1 = 2131296378;
        public static int kb_sku_row_textview2 = 2131296379;
        public static int kb_sku_row_textview3 = 2131296380;
        public static int kb_tool_bar = 2131296381;
        public static int textView1 = 2131296461;
        public static int textView2 = 2131296462;

        private id() {}
    }
    public static final class integer {
        public static int kb_playpass_limit_point = 2131361798;

        private integer() {}
    }
    public static final class layout {
        public static int billing = 2131492895;
        public static int kb_age_check_dialog = 2131492901;
        public static int kb_age_check_row = 2131492902;
        public static int kb_asct_row = 2131492903;
        public static int kb_base_activity = 2131492904;
        public static int kb_list_view = 2131492905;
        public static int kb_point_restore = 2131492906;
        public static int kb_sku_row = 2131492907;

        private layout() {}
    }
    public static final class string {
        public static int kb_add_point = 2131689607;
        public static int kb_asct = 2131689608;
        public static int kb_back_currency = 2131689609;
        public static int kb_back_point = 2131689610;
        public static int kb_close = 2131689611;
        public static int kb_connecting = 2131689612;
        public static int kb_front_currency = 2131689613;
        public static int kb_front_point = 2131689614;
        public static int kb_netconnect = 2131689615;
        public static int kb_no = 2131689616;
        public static int kb_no_item = 2131689617;
        public static int kb_no_item_already = 2131689618;
        public static int kb_not_available_already = 2131689619;
        public static int kb_not_available_invalid = 2131689620;
        public static int kb_not_available_limit = 2131689621;
        public static int kb_not_available_point = 2131689622;
        public static int kb_not_playpassday_limit = 2131689623;
        public static int kb_offline = 2131689624;
        public static int kb_playpass_user_item = 2131689625;
        public static int kb_point_unit = 2131689626;
        public static int kb_point_unit_front = 2131689627;
        public static int kb_purchase_confirm = 2131689628;
        public static int kb_purchase_item = 2131689629;
        public static int kb_purchase_no_update = 2131689630;
        public static int kb_purchase_thanks = 2131689631;
        public static int kb_timeout = 2131689632;
        public static int kb_unknown_error_1 = 2131689633;
        public static int kb_unknown_error_2 = 2131689634;
        public static int kb_version = 2131689635;
        public static int kb_yes = 2131689636;
        public static int kbg_error_failed_initialize = 2131689637;
        public static int kbt_error_access_error = 2131689638;
        public static int kbt_error_billing_unavailable = 2131689639;
        public static int kbt_error_bn = 2131689640;
        public static int kbt_error_developer_error = 2131689641;
        public static int kbt_error_err = 2131689642;
        public static int kbt_error_failed_itemdata = 2131689643;
        public static int kbt_error_item_already_owned = 2131689644;
        public static int kbt_error_item_not_owned = 2131689645;
        public static int kbt_error_item_unavailable = 2131689646;
        public static int kbt_error_not_access = 2131689647;
        public static int kbt_error_not_supported = 2131689648;
        public static int kbt_error_result_error = 2131689649;
        public static int kbt_error_server = 2131689650;
        public static int kbt_error_service_unavailable = 2131689651;
        public static int kbt_error_suspension = 2131689652;
        public static int kbt_error_time_out_to = 2131689653;
        public static int kbt_error_verification_failed = 2131689654;
        public static int kbz_error_already_entitled = 2131689655;
        public static int kbz_error_failed_itemdata = 2131689656;
        public static int kbz_error_failed_notsupported = 2131689657;
        public static int kbz_error_failed_purchase = 2131689658;
        public static int kbz_error_failed_update = 2131689659;
        public static int kbz_error_failed_userdata = 2131689660;
        public static int kbz_error_invalid_sku = 2131689661;

        private string() {}
    }
    public static final class style {
        public static int SyronorBillingAppCompatTheme = 2131755171;

        private style() {}
    }
}
