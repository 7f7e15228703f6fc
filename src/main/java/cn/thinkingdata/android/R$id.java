package cn.thinkingdata.android;

/**
 * Integer ids for view tags. Each value must match the app's resource table, so change it only
 * together with that table.
 */
public final class R$id {
    public static final int thinking_analytics_tag_view_fragment_name = 0x7f0a0289;
    public static final int thinking_analytics_tag_view_id = 0x7f0a028a;
    public static final int thinking_analytics_tag_view_ignored = 0x7f0a028b;
    public static final int thinking_analytics_tag_view_onclick_timestamp = 0x7f0a028c;
    public static final int thinking_analytics_tag_view_properties = 0x7f0a028d;
    public static final int thinking_analytics_tag_view_value = 0x7f0a028e;

    private R$id() {
    }
}
