/* Stand-in for the Tencent player SDK (a renderer; its native libraries can't load here): live player events. */
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePlayListener {
    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
