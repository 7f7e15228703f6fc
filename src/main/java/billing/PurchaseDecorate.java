/*
 * Holds one purchase as plain public fields, strings defaulting to empty and acknowledged to
 * false, plus extra fields callers set; toString prints every field, originJson in full.
 */
package billing;

import androidx.annotation.NonNull;

/**
 * 对Purchase的接口的包装
 * */

public class PurchaseDecorate {
    public String orderId = "";
    public String purchaseToken = "";
    public String purchaseState = "";
    public String productId = "";
    public boolean acknowledged = false;

    public String originJson = ""; // 还原jsonObject部分

    //额外的 挂载点
    public String generatorOrderToken = "";
    /**
     * fill and recover have no initializer, so they start as false and 0.
     */
    public boolean fill ;
    public int recover;


    public PurchaseDecorate() {}

    @NonNull
    @Override
    public String toString() {
        return "PurchaseDecorate{" +
                "orderID='" + orderId + '\'' +
                ", purchase_token='" + purchaseToken + '\'' +
                ", purchase_state='" + purchaseState + '\'' +
                ", product_id='" + productId + '\'' +
                ", acknowledged=" + acknowledged +
                ", origin_json='" + originJson + '\'' +
                ", generator_order_token='" + generatorOrderToken + '\'' +
                ", fill='" + fill + '\'' +
                ", recover='" + recover + '\'' +
                '}';
    }
}
