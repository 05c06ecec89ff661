/*
 * Sends alias requests described by a TagAliasBean to JPushInterface, tagging each with the
 * caller's sequence number. After each alias request it logs the request and increments the shared
 * static counter.
 */
package com.jp.n7.receiver;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**推送别名：action 2 设置，3 删除
 */
public class TagAliasOperatorHelper {

    private static final String TAG = "TagAliasOperatorHelper";

    public static int sequence = 1;

    private static final TagAliasOperatorHelper instance = new TagAliasOperatorHelper();

    public static TagAliasOperatorHelper getInstance() {
        return instance;
    }

    public void handleAction(Context context, int sequence, TagAliasBean bean) {
        // Beans not marked as alias actions return early, without logging or changing the counter.
        if (!bean.isAliasAction) {
            return;
        }
        if (bean.action == 2) {
            JPushInterface.setAlias(context, sequence, bean.alias);
        } else if (bean.action == 3) {
            JPushInterface.deleteAlias(context, sequence);
        }
        Logger.i(TAG, "action " + bean.action + " alias " + bean.alias + " sequence " + sequence);
        // This increments the static field, not the parameter of the same name; it also runs when
        // action is neither 2 nor 3.
        TagAliasOperatorHelper.sequence++;
    }

    public static class TagAliasBean {
        public int action;
        public String alias;
        public boolean isAliasAction;
    }
}
