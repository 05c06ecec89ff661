// Stand-in for com.hys.utils (image-post demo helpers): dp to px.
package com.hys.utils;

import android.content.Context;

public class DensityUtils {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
