package com.cc.nearbytransfer.analytics;

/**
 * 试传统计接口，默认 {@link #NOOP}。
 */
public interface TransferAnalytics {

    /** 上报事件：事件码见 {@link TransferEvents}。 */
    void onEvent(String event);

    /** 结果事件，默认转发到 {@link #onEvent(String)}。 */
    default void onResult(String outcomeEvent) {
        onEvent(outcomeEvent);
    }

    /**
     * Ignores every event; use it when no statistics should be collected.
     */
    TransferAnalytics NOOP = event -> {
    };
}
