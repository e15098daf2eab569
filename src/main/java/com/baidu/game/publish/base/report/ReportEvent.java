/*
 * Holds a step code and prints as "code=N"; the package-private constructor allows subclassing
 * only within this package.
 */
package com.baidu.game.publish.base.report;

/**
 * 上报的支付步骤
 */
public class ReportEvent {
    private final int code;

    ReportEvent(int code) {
        this.code = code;
    }

    public static ReportEvent create(int code) {
        return new ReportEvent(code);
    }

    @Override
    public String toString() {
        return "code=" + code;
    }
}
