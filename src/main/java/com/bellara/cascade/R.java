package com.bellara.cascade;

public final class R {

    public static final class color {
        public static final int province_line_border = 2131230742;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131296277;
        public static final int activity_vertical_margin = 2131296278;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837747;
        public static final int wheel_bg = 2130838137;
        public static final int wheel_val = 2130838138;
    }

    public static final class id {
        public static final int action_settings = 2131100409;
        public static final int btn_confirm = 2131099793;
        public static final int id_city = 2131099835;
        public static final int id_district = 2131099836;
        public static final int id_province = 2131099834;
    }

    public static final class layout {
        public static final int city_selector = 2130903086;
    }

    public static final class menu {
        public static final int main = 2131623937;
    }

    public static final class string {
        public static final int action_settings = 2131427343;
        public static final int app_name = 2131427341;
        public static final int hello_world = 2131427342;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131493005;
        public static final int AppTheme = 2131493006;
    }
}
