package host;

import android.app.Activity;

/**
 * Stand-in for the host app's activity.
 */
public class HostActivity extends Activity {
}
