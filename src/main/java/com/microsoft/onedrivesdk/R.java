package com.microsoft.onedrivesdk;

public final class R {
    private R() {
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131166026;
        public static final int activity_vertical_margin = 2131166027;

        private dimen() {
        }
    }

    public static final class id {
        public static final int LinearLayout1 = 2131361817;
        public static final int com_microsoft_aad_adal_editDummyText = 2131362161;
        public static final int com_microsoft_aad_adal_progressBar = 2131362162;
        public static final int com_microsoft_aad_adal_webView1 = 2131362163;
        public static final int editPassword = 2131362322;
        public static final int editUserName = 2131362325;
        public static final int webView1 = 2131363373;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_authentication = 2131558431;
        public static final int dialog_authentication = 2131558516;
        public static final int http_auth_dialog = 2131558597;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_loading = 2131951785;
        public static final int app_name = 2131951786;
        public static final int broker_processing = 2131951885;
        public static final int http_auth_dialog_cancel = 2131952373;
        public static final int http_auth_dialog_login = 2131952374;
        public static final int http_auth_dialog_password = 2131952375;
        public static final int http_auth_dialog_title = 2131952376;
        public static final int http_auth_dialog_username = 2131952377;

        private string() {
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 2132017168;
        public static final int AppTheme = 2132017169;

        private style() {
        }
    }
}
