/*
 * Delivers objects to the one callback registered per string tag, and always invokes that callback
 * on the main thread. Registering a tag again replaces its earlier callback. post queues a
 * Runnable on the main looper, and the Runnable looks the tag up only when it runs, so a callback
 * registered after post but before it runs still gets the object. Tags that delivered something
 * are recorded, so cleanTags can later drop exactly those subscriptions, while release drops all
 * of them.
 */
package com.jp.n7.RxBus;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**按 tag 投递的事件总线，回调在主线程。每个 tag 保留最后一个订阅
 */
public class RxBus {

    private static final RxBus instance = new RxBus();

    private final Map<String, RxBusResult> subscribers = new HashMap<String, RxBusResult>();

    /**
     * Tags whose callback has received at least one object since the last cleanTags or release;
     * guarded by the instance lock, like subscribers.
     */
    private final Set<String> receivedTags = new HashSet<String>();

    public static RxBus getInstance() {
        return instance;
    }

    public synchronized void toObserverableOnMainThread(String tag, RxBusResult result) {
        subscribers.put(tag, result);
    }

    public void post(final String tag, final Object o) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                RxBusResult result;
                synchronized (RxBus.this) {
                    result = subscribers.get(tag);
                    if (result != null) {
                        receivedTags.add(tag);
                    }
                }
                // The callback runs outside the lock, so it can register, clean or post on this
                // bus without holding it.
                if (result != null) {
                    result.onRxBusResult(o);
                }
            }
        });
    }

    /**取消已收到过事件的 tag 的订阅
     */
    public synchronized void cleanTags() {
        subscribers.keySet().removeAll(receivedTags);
        receivedTags.clear();
    }

    /**取消全部订阅
     */
    public synchronized void release() {
        subscribers.clear();
        receivedTags.clear();
    }
}
