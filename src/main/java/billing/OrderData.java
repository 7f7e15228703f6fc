/*
 * Holds one order's verify mode, sku, create and end times, Google order id, payload and
 * replacement mode as public fields, defaulting to Nomal, empty strings, zero times, a null id and
 * mode 1.
 */
package billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class OrderData {
    public VerifyMode verifyMode = VerifyMode.Nomal;
    @NonNull
    public String sku = "";

    public long createTime = 0L;
    public long endTime = 0L;
    @Nullable
    public String googleOrderId = null;
    public String googlePayload = "";

    // The replacementmode value
    public int replacementMode = 1;

    @NonNull
    @Override
    public String toString() {
        // googlePayload is never printed, the last entry is fixed text, and a null googleOrderId
        // prints as null.
        return "OrderData{" +
                "order_verifyMode=" + verifyMode +
                ", sku='" + sku + '\'' +
                ", order_creatorTime=" + createTime +
                ", order_endTime=" + endTime +
                ", order_googleid='" + googleOrderId + '\'' +
                ", payReplacementMode='" + replacementMode + '\'' +
                ", google_public_rsa='太长不打印" + '\'' +
                '}';
    }
}
