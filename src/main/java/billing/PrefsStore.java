/*
 * Thin wrapper over one SharedPreferences file that stores and reads string values, writing each
 * change synchronously with commit. init must be called first; before that, getString answers
 * "null" and putString does nothing.
 */
package billing;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.zaldetec.juggle.common.utils.Visibility;

public class PrefsStore
{
    String tag = "OmiSharedPreferencesUtil";

    private String prefsName = "";
    private Context context =null;
    private SharedPreferences prefs =null;

    /**
     * Returns the literal text "null", not a Java null, when the store is not initialised or the
     * key is missing, so callers test for that text.
     */
    @NonNull
    public String getString(String key)
    {
        if (prefs == null)
        {
            return "null";
        }
        return prefs.getString(key, "null");
    }

    /**
     * Returns this so construction and init can be chained on one line.
     */
    public PrefsStore init(Context context, String name, Visibility visibility)
    {
        prefsName = name;
        this.context = context;

        if (visibility.equals(Visibility.Private))
        {
            prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
        if (visibility.equals(Visibility.Public))
        {
            prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }

        return this;
    }

    public void remove(String key)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
    }
    public void putString(String key, String value)
    {
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }
}
