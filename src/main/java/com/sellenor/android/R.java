package com.sellenor.android;

public final class R {

    public static final class color {
        public static int ic_launcher_background = 0x7f04003f;

        private color() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0b0000;
        public static int ic_launcher_foreground = 0x7f0b0001;
        public static int ic_launcher_round = 0x7f0b0002;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f0d001c;
        public static int error_connection = 0x7f0d0062;
        public static int error_empty_fields = 0x7f0d0063;
        public static int kiosko_field_database_label = 0x7f0d0064;
        public static int kiosko_field_host_label = 0x7f0d0065;
        public static int kiosko_field_host_placeholder = 0x7f0d0066;
        public static int kiosko_field_password_label = 0x7f0d0067;
        public static int kiosko_field_port_label = 0x7f0d0068;
        public static int kiosko_field_username_label = 0x7f0d0069;
        public static int login_button = 0x7f0d0070;
        public static int login_title = 0x7f0d0071;
        public static int logout = 0x7f0d0072;
        public static int password = 0x7f0d0078;
        public static int productos_title = 0x7f0d0079;
        public static int search_hint = 0x7f0d007d;
        public static int username = 0x7f0d0094;

        private string() {}
    }

    public static final class style {
        public static int Theme_SelleNorAndroid = 0x7f0e010c;

        private style() {}
    }

    public static final class xml {
        public static int file_paths = 0x7f100000;
        public static int network_security_config = 0x7f100001;

        private xml() {}
    }

    private R() {}
}
