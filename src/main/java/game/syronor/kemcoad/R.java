package game.syronor.kemcoad;

public final class R {

    private R() {}

    public static final class drawable
    {

        public static int alphaback = 2131230802;
        public static int bg_progress = 2131230803;
        public static int circle_progress = 2131230812;
        public static int close_ad_tab = 2131230813;
        public static int label_bg = 2131230843;
        public static int rv = 2131230867;
        public static int text_oval_bg = 2131230869;

        private drawable() {};
    }

    public static final class id
    {

        public static int adframe = 2131296318;
        public static int closebtn = 2131296338;
        public static int counttext = 2131296343;
        public static int kemcoad = 2131296382;
        public static int kemcoad_back = 2131296383;
        public static int progresscount = 2131296409;
        public static int rectangle = 2131296411;
        public static int rectangle_frame = 2131296412;

        private id() {};
    }

    public static final class layout
    {

        public static int kemcoad = 2131492908;

        private layout() {};
    }

    public static final class string
    {

        public static int app_name = 2131689505;
        public static int kemcoad_version = 2131689662;

        private string() {};
    }
}
