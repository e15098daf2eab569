/*
 * Adds a success flag to a report event; for example, create(1).setSuccess(true) prints as "code=1
 * success=true".
 */
package com.baidu.game.publish.base.report;

/**
 * 上报的请求结果
 */
public class ReportCode extends ReportEvent {
    private boolean success;

    private ReportCode(int code) {
        super(code);
    }

    public static ReportCode create(int code) {
        return new ReportCode(code);
    }

    public ReportCode setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    @Override
    public String toString() {
        return super.toString() + " success=" + success;
    }
}
