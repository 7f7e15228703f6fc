// Stand-in for Google Mobile Ads' query-info AdInfo: the QueryInfo a signal came from and the ad string won with it.
package com.google.android.gms.ads.query;

public class AdInfo {
    private final QueryInfo queryInfo;
    private final String adString;

    public AdInfo(QueryInfo queryInfo, String adString) {
        this.queryInfo = queryInfo;
        this.adString = adString;
    }

    public String getAdString() {
        return adString;
    }
}
