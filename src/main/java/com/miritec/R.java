package com.miritec;

public final class R {
    private R() {}
    public static final class array {
        public static final int usage_stats_display_order_types=0x7f03000b;
        private array() {}
    }
    public static final class color {
        public static final int black=0x7f060037;
        public static final int purple_200=0x7f06041c;
        public static final int purple_500=0x7f060420;
        public static final int purple_700=0x7f060422;
        public static final int teal_200=0x7f0604ea;
        public static final int teal_700=0x7f0604f0;
        public static final int white=0x7f060530;
        private color() {}
    }
    public static final class drawable {
        public static final int ic_launcher_background=0x7f080377;
        public static final int ic_launcher_foreground=0x7f080378;
        private drawable() {}
    }
    public static final class id {
        public static final int last_time_used=0x7f0a05d8;
        public static final int package_name=0x7f0a07ee;
        public static final int pkg_list=0x7f0a0849;
        public static final int typeSpinner=0x7f0a0c6e;
        public static final int usage_time=0x7f0a0c9c;
        private id() {}
    }
    public static final class layout {
        public static final int usage_stats=0x7f0d02a5;
        public static final int usage_stats_item=0x7f0d02a6;
        private layout() {}
    }
    public static final class mipmap {
        public static final int ic_launcher=0x7f100000;
        public static final int ic_launcher_round=0x7f100002;
        private mipmap() {}
    }
    public static final class string {
        public static final int app_name=0x7f13003b;
        public static final int app_name_label=0x7f13003c;
        public static final int display_order_text=0x7f130141;
        public static final int last_time_used=0x7f1301ff;
        public static final int last_time_used_label=0x7f130200;
        public static final int open_app_usage_setting=0x7f1302d2;
        public static final int time_span=0x7f13051c;
        public static final int usage_time_label=0x7f130558;
        private string() {}
    }
    public static final class style {
        public static final int Theme_UsageTrakingApp=0x7f140317;
        private style() {}
    }
}
