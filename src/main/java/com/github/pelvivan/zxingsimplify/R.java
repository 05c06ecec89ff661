package com.github.pelvivan.zxingsimplify;

public final class R {
    public static final class drawable {
        public static final int ic_arrow_left_white = 2130837715;
        public static final int ic_scan_album = 2130837727;
        public static final int ic_scan_black = 2130837728;
        public static final int ic_scan_bottom_left = 2130837729;
        public static final int ic_scan_bottom_right = 2130837730;
        public static final int ic_scan_green = 2130837731;
        public static final int ic_scan_light = 2130837732;
        public static final int ic_scan_light_off = 2130837733;
        public static final int ic_scan_line = 2130837734;
        public static final int ic_scan_top_left = 2130837735;
        public static final int ic_scan_top_right = 2130837736;
        public static final int ic_scan_white = 2130837737;
        public static final int selector_scan_light = 2130837877;
        public static final int shape_circle_black = 2130837883;
    }

    public static final class id {
        public static final int capture_container = 2131558544;
        public static final int capture_crop_view = 2131558546;
        public static final int capture_preview = 2131558542;
        public static final int click_remove = 2131558405;
        public static final int decode = 2131558406;
        public static final int decode_failed = 2131558407;
        public static final int decode_succeeded = 2131558408;
        public static final int drag_handle = 2131558409;
        public static final int drag_item_image = 2131558410;
        public static final int iv_album = 2131558552;
        public static final int iv_back = 2131558543;
        public static final int iv_shadow_left = 2131558549;
        public static final int iv_shadow_right = 2131558550;
        public static final int iv_shadow_top = 2131558545;
        public static final int launch_product_query = 2131558420;
        public static final int ll_album = 2131558551;
        public static final int ll_light = 2131558553;
        public static final int ll_shadow_bottom = 2131558548;
        public static final int quit = 2131558427;
        public static final int restart_preview = 2131558428;
        public static final int return_scan_result = 2131558429;
        public static final int scan_line = 2131558547;
        public static final int tb_light = 2131558554;
        public static final int tv_light = 2131558555;
    }

    public static final class layout {
        public static final int activity_capture = 2130903068;
    }

    public static final class raw {
        public static final int beep = 2131099648;
    }

    public static final class string {
        public static final int app_name = 2131165228;
    }
}
