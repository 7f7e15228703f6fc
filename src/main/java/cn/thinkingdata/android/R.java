package cn.thinkingdata.android;

public final class R {
    private R() {
    }

    /**
     * Integer ids for view tags. Each value must match the app's resource table, so change it only
     * together with that table.
     */
    public static final class id {
        public static final int thinking_analytics_tag_view_fragment_name = 0x7f0a0289;
        public static final int thinking_analytics_tag_view_id = 0x7f0a028a;
        public static final int thinking_analytics_tag_view_ignored = 0x7f0a028b;
        public static final int thinking_analytics_tag_view_onclick_timestamp = 0x7f0a028c;
        public static final int thinking_analytics_tag_view_properties = 0x7f0a028d;
        public static final int thinking_analytics_tag_view_value = 0x7f0a028e;

        private id() {
        }
    }

    /**
     * Only constant fields with a private constructor. app_name must match the resource table.
     */
    public static final class string {
        public static final int app_name = 0x7f12005b;

        private string() {
        }
    }
}
