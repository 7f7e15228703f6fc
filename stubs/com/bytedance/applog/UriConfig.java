// Stand-in for the ByteDance AppLog (DataTester) SDK's report-domain setting (com.bytedance.applog.UriConfig).
package com.bytedance.applog;

public class UriConfig {
    private final String domain;
    private final String[] backups;

    private UriConfig(String domain, String[] backups) {
        this.domain = domain;
        this.backups = backups;
    }

    public static UriConfig createByDomain(String domain, String[] backups) {
        return new UriConfig(domain, backups);
    }

    public String getDomain() {
        return domain;
    }
}
