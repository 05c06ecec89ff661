package com.jp.n7.event;

/**延时 time 毫秒后销毁 WebView
 */
public class DestroyWebViewEvent {
    public long time;

    public DestroyWebViewEvent(long time) {
        this.time = time;
    }
}
