package com.jp.n7.event;

/**刷新资料圈某行的计数：type 为 D1、F1 或 F2
 */
public class FlashAdapterEvent {
    public String type;

    public FlashAdapterEvent(String type) {
        this.type = type;
    }
}
