/* Stand-in for the host app's WeChat entry Activity (the host is not served by any registry). */
package io.dcloud.host.wxapi;

import android.app.Activity;
import android.os.Bundle;

/** WeChat starts this Activity of the host app with its responses in the intent; it closes at once. */
public class WXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
