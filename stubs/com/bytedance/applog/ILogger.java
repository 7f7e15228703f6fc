// Stand-in for the ByteDance AppLog (DataTester) SDK's log sink (com.bytedance.applog.ILogger).
package com.bytedance.applog;

public interface ILogger {
    void log(String msg, Throwable t);
}
