// Part of the Robolectric host, not of the app: Android's Toast.makeText takes a null text (JsCallJava.showToast
// makes its one reused toast that way and sets the text afterwards), while Robolectric's own toast shadow throws on
// it. This shadow, named in robolectric.properties, hands Robolectric's an empty text instead.
package standin.host;

import android.content.Context;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@Implements(Toast.class)
public class NullTextToastShadow extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        return ShadowToast.makeText(context, text == null ? "" : text, duration);
    }
}
