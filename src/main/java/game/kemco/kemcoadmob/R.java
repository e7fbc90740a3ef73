package game.kemco.kemcoadmob;

public final class R {

    private R() {}

    public static final class id {
        public static int consent_webview = 0x7f090054;
        public static int progressBarLayout = 0x7f090096;

        private id() {}
    }

    public static final class layout {
        public static int ump_activity = 0x7f0c003c;

        private layout() {}
    }

    public static final class string {
        public static int err_not_access = 0x7f0f0038;
        public static int err_not_access_title = 0x7f0f0039;
        public static int err_ump_Failure = 0x7f0f003a;
        public static int err_ump_Failure_title = 0x7f0f003b;
        public static int err_ump_not_access = 0x7f0f003c;
        public static int err_ump_not_access_title = 0x7f0f003d;
        public static int kemcoadmob_version = 0x7f0f00bf;
        public static int ump_end_button = 0x7f0f00e6;

        private string() {}
    }

    public static final class style {
        public static int AdInspectorActivityTheme = 0x7f100000;

        private style() {}
    }
}
