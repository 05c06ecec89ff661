/*
 * Callback interface whose implementers receive an untyped Object and must cast it themselves.
 */
package com.jp.n7.RxBus;

/**
 * 回调
 */

public interface RxBusResult {
    void onRxBusResult(Object o);
}
