// Stand-in for the support-v4 ActivityCompat: shadows r7's copy, adding requestPermissions; keeps startActivities, which r7's TaskStackBuilder calls.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;

public class ActivityCompat {
    /**
     * No API 23 check, unlike the library.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean startActivities(Activity activity, Intent[] intents) {
        activity.startActivities(intents);
        return true;
    }
}
