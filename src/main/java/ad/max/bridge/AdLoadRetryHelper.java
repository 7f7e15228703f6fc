package ad.max.bridge;

import com.zaldetec.juggle.common.utils.SharedPrefsHelper;

public class AdLoadRetryHelper {

    //retry_load_ab_code_num A/B测试命中的码值  n:未赋码
    static volatile String abCode = "n";

    public static String getAbCodeNum() {
        // "n" means no code has been assigned, so each call re-reads storage until a real value is
        // set.
        if ("n".equals(abCode)) {
            abCode = SharedPrefsHelper.getInstance().getString("retry_load_ab_code_num", "n");
        }
        new StringBuilder().append("AdLoadRetryHelper#getAbCodeNum =").append(abCode);

        return abCode;
    }

    public static void setAbCodeNum(String abCodeNum) {
        abCode = abCodeNum;
        SharedPrefsHelper.getInstance().putString("retry_load_ab_code_num", abCodeNum);
    }
}
