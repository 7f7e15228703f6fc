/*
 * Builds a BCP 47 language tag, such as "en-US", from the locale in the context's current resource
 * configuration.
 */
package com.zaldetec.juggle.common.utils;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

public class LocaleUtil {

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static String getLanguageTag(Context context) {
        return context.getResources().getConfiguration().locale.toLanguageTag();
    }

}
