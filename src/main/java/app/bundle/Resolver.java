package app.bundle;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 *  自定义的参数解析器
 *
 */
public interface Resolver {
    /**
     * @param value 参数的原始字符串，可能为空
     * @param bundle 用户的自定义参数，可能为空
     *
     * @return 解析后的结果，可能为 null
     * */
    @Nullable
    String resolve(@Nullable String value, @Nullable Bundle bundle);
}
