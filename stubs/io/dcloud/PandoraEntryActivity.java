/* Stand-in for the uni-app host (not served by any registry): only the members the plug-ins call. */
package io.dcloud;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

/** The host's entry Activity: the page that component host views are added to. */
public class PandoraEntryActivity extends Activity {
    private static PandoraEntryActivity sCurrent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        sCurrent = this;
    }

    @Override
    protected void onDestroy() {
        if (sCurrent == this) {
            sCurrent = null;
        }
        super.onDestroy();
    }

    /** The page shown now, or null. */
    public static PandoraEntryActivity current() {
        return sCurrent;
    }
}
