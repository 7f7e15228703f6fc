package ad.max.bridge;

import com.zaldetec.juggle.common.utils.SharedPrefsHelper;

import java.util.concurrent.TimeUnit;

public class AdLoadRetryHelper {

    //retry_load_ab_code_num A/B测试命中的码值  n:未赋码
    static volatile String abCode = "n";

    public static String getAbCodeNum() {
        // "n" means no code has been assigned, so each call re-reads storage until a real value is
        // set.
        if ("n".equals(abCode)) {
            abCode = SharedPrefsHelper.getInstance().getString("retry_load_ab_code_num", "n");
        }

        return abCode;
    }

    /**
     * Wait before the next load after a failed one: 2, 4, 8 ... seconds for retry 1, 2, 3 ...,
     * at most 64 s.
     */
    public static long getRetryDelayMillis(int retryCount) {
        return TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount)));
    }

    public static void setAbCodeNum(String abCodeNum) {
        abCode = abCodeNum;
        SharedPrefsHelper.getInstance().putString("retry_load_ab_code_num", abCodeNum);
    }
}
