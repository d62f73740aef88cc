package com.welvivel.tafang;

public final class R {
    private R() {
    }

    public static final class xml {
        public static int backup_rules = 2131820544;
        public static int data_extraction_rules = 2131820545;
        public static int network_security_config = 2131820546;

        private xml() {
        }
    }

    public static final class color {
        public static int black = 2131034145;
        public static int purple_200 = 2131034302;
        public static int purple_500 = 2131034303;
        public static int purple_700 = 2131034304;
        public static int teal_200 = 2131034318;
        public static int teal_700 = 2131034319;
        public static int white = 2131034324;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131165287;
        public static int ic_launcher_foreground = 2131165288;
        public static int logo = 2131165293;
        public static int qk_game_load01 = 2131165327;
        public static int qk_game_load02 = 2131165328;
        public static int qk_game_load03 = 2131165329;
        public static int qk_game_load04 = 2131165330;
        public static int qk_game_load05 = 2131165331;
        public static int qk_game_load06 = 2131165332;
        public static int qk_game_load07 = 2131165333;
        public static int qk_game_load08 = 2131165334;
        public static int qk_game_loadbg = 2131165335;
        public static int qk_game_loading = 2131165336;
        public static int zhonggao = 2131165340;

        private drawable() {
        }
    }

    public static final class id {
        public static int layout = 2131230918;
        public static int layout1 = 2131230919;
        public static int logoView = 2131230927;
        public static int qk_img_loading = 2131231014;
        public static int tipsView = 2131231115;
        public static int viewObj = 2131231136;
        public static int webview = 2131231143;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int not_splash_dialog = 2131427416;
        public static int qk_game_view_loading = 2131427423;
        public static int splash_dialog = 2131427427;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131492864;
        public static int ic_launcher_foreground = 2131492865;
        public static int ic_launcher_round = 2131492866;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131623963;

        private string() {
        }
    }

    public static final class style {
        public static int Splash = 2131689766;
        public static int Theme_ShenHui = 2131689939;
        public static int qk_game_style_loading = 2131690195;

        private style() {
        }
    }
}
