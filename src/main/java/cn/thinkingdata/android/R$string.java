package cn.thinkingdata.android;

/**
 * Only constant fields with a private constructor. app_name must match the resource table.
 */
public final class R$string {
    public static final int app_name = 0x7f12005b;

    private R$string() {
    }
}
