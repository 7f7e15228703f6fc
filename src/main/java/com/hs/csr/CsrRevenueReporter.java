/*
 * Adds each revenue to a running total kept as decimal text in shared prefs, then sends the single
 * value and the new total in one event.
 */
package com.hs.csr;

import android.content.Context;

import com.zaldetec.juggle.common.utils.JsonBuilder;
import com.zaldetec.juggle.common.utils.SharedPrefsHelper;
import com.zaldetec.juggle.datareport.core.api.GlDataManager;

import java.math.BigDecimal;

/**
 * Reports each full-screen ad revenue to the maker's HS analytics, which backs the CSR (plan)
 * server, with the running total kept under "csr_revenue_sum".
 */
public class CsrRevenueReporter {

    public static synchronized void reportRevenue(Context context, double revenue) {
        SharedPrefsHelper prefs = SharedPrefsHelper.getInstance();
        // BigDecimal.valueOf uses the double's shortest string, so 0.1 plus 0.2 is stored as "0.3"
        // and not 0.30000000000000004. The method lock stops two reports from losing an addition.
        BigDecimal total = new BigDecimal(prefs.getString("csr_revenue_sum", "0")).add(BigDecimal.valueOf(revenue));
        prefs.putString("csr_revenue_sum", total.toPlainString());
        GlDataManager.PrisaVan.hseventTracking("s_csr_ad_revenue", new JsonBuilder()
                .putDouble("revenue", revenue)
                .putDouble("revenue_total", total.doubleValue())
                .getJson());
    }
}
