// Stand-in for appcompat-v7's android.support.v7.view.ContextThemeWrapper (not served): JZVideoPlayer's JZUtils checks contexts against it.
package android.support.v7.view;

import android.content.Context;
import android.content.ContextWrapper;

public class ContextThemeWrapper extends ContextWrapper {
    public ContextThemeWrapper(Context base) {
        super(base);
    }
}
