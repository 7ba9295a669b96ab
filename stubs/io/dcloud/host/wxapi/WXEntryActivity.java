/* Stand-in for the host app's WeChat entry Activity (the host is not served by any registry). */
package io.dcloud.host.wxapi;

import android.app.Activity;

/** WeChat starts this Activity of the host app with its responses in the intent. */
public class WXEntryActivity extends Activity {
}
