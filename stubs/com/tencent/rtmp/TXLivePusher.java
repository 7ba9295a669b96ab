/* Stand-in for the Tencent player SDK (its native libraries can't load here): the pusher, only its BGM notifier. */
package com.tencent.rtmp;

public class TXLivePusher {
    /** Tells how background music plays: start, progress (milliseconds), completion (0 or an error code). */
    public interface OnBGMNotify {
        void onBGMStart();

        void onBGMProgress(long progressMS, long durationMS);

        void onBGMComplete(int err);
    }
}
