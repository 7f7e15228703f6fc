/*
 * Only the first call does any work. It takes the remote A/B value "retry_load_ab_num", or "n"
 * when that is empty, and saves it to AdLoadRetryHelper if it differs from the stored copy. Any
 * value other than "n" is then reported to GlDataManager.thinking, both as a list entry and as a
 * user property.
 */
package applog;

import android.text.TextUtils;

import com.zaldetec.juggle.common.utils.JsonBuilder;
import com.zaldetec.juggle.datareport.core.api.GlDataManager;

import org.json.JSONObject;

import ad.max.bridge.AdLoadRetryHelper;

public class AbCodeHelper {

    public static boolean abCodeChecked;

    public static void  checkAbCode(){
        // The flag is set before any work is done, so later calls return at once even if this call
        // throws.
        if (abCodeChecked){
            return;
        }else {
            abCodeChecked = true;
        }
        String localAbCodeNum = AdLoadRetryHelper.getAbCodeNum();
        String abCodeNum = AppLogHelper.getStringAbConfig("retry_load_ab_num");

        if (TextUtils.isEmpty(abCodeNum)){
            abCodeNum = "n";
        }
        // Example: an empty remote value with "5" stored locally overwrites the local copy with
        // "n", so nothing is reported.
        if (!abCodeNum.equals(localAbCodeNum)){
            AdLoadRetryHelper.setAbCodeNum(abCodeNum);
            localAbCodeNum = abCodeNum;
        }
        try {
            if (!"n".equals(localAbCodeNum)){
                GlDataManager.thinking.user_uniqAppend(
                        new JsonBuilder().putStringArray("s_ab_code_num_list",localAbCodeNum).getJson()
                );
                JSONObject json = new JSONObject();
                json.put("s_ab_code_num",localAbCodeNum);
                GlDataManager.thinking.user_set(
                        json
                );
            }

        }catch (Exception e){

        }
    }
}
