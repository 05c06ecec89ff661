// Stand-in for the support-v7 AppCompatActivity: the r7 support-v4 FragmentActivity, without the AppCompat action bar.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
