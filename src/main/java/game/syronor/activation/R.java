package game.syronor.activation;

public final class R {

    private R(){}

    public static final class drawable {
        public static int ic_launcher = 2131230836;
        private drawable() {}
    }

    public static final class string {
        public static int hello_world = 2131689564;
        public static int ka_access_3g = 2131689565;
        public static int ka_access_timed_out = 2131689566;
        public static int ka_bracket_c = 2131689567;
        public static int ka_bracket_d = 2131689568;
        public static int ka_bracket_o = 2131689569;
        public static int ka_buy_button = 2131689570;
        public static int ka_cancel = 2131689571;
        public static int ka_checking_license = 2131689572;
        public static int ka_contacting_server = 2131689573;
        public static int ka_different_device = 2131689574;
        public static int ka_empty_error = 2131689575;
        public static int ka_error = 2131689576;
        public static int ka_failed = 2131689577;
        public static int ka_failed_message = 2131689578;
        public static int ka_failed_message2 = 2131689579;
        public static int ka_failed_message3 = 2131689580;
        public static int ka_invalid_cookie = 2131689581;
        public static int ka_invalid_device = 2131689582;
        public static int ka_syronor_web = 2131689583;
        public static int ka_licensing = 2131689584;
        public static int ka_licensing_title = 2131689585;
        public static int ka_mail_button = 2131689586;
        public static int ka_mailbody = 2131689587;
        public static int ka_mailconfirm = 2131689588;
        public static int ka_mailtitle = 2131689589;
        public static int ka_not_purchased = 2131689590;
        public static int ka_over_quota = 2131689591;
        public static int ka_proceed = 2131689592;
        public static int ka_quit_button = 2131689593;
        public static int ka_server_error = 2131689594;
        public static int ka_server_failure = 2131689595;
        public static int ka_success = 2131689596;
        public static int ka_success_dialog = 2131689597;
        public static int ka_thanks_purchase = 2131689598;
        public static int ka_thanks_title = 2131689599;
        public static int ka_tstore_auth_error = 2131689600;
        public static int ka_tstore_no_internet_error = 2131689601;
        public static int ka_tstore_no_tstore_error = 2131689602;
        public static int ka_tstore_unknown_error = 2131689603;
        public static int ka_unknown_error = 2131689604;
        public static int ka_unlicensed_dialog_body = 2131689605;
        public static int ka_version = 2131689606;
        public static int menu_settings = 2131689666;
        public static int title_activity_tstore_activations = 2131689700;
        private string() {}
    }
}
