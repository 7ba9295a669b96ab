/* Stand-in for the Tencent player SDK (its native libraries can't load here): the beauty filter settings. */
package com.tencent.liteav.beauty;

/** Holds the beauty settings a pusher applies to its camera picture. */
public class TXBeautyManager {
    private int mBeautyStyle;
    private int mBeautyLevel;
    private int mWhitenessLevel;
    private int mRuddyLevel;
    private float mFilterStrength;

    public void setBeautyStyle(int beautyStyle) {
        mBeautyStyle = beautyStyle;
    }

    public void setBeautyLevel(int beautyLevel) {
        mBeautyLevel = beautyLevel;
    }

    public void setWhitenessLevel(int whitenessLevel) {
        mWhitenessLevel = whitenessLevel;
    }

    public void setRuddyLevel(int ruddyLevel) {
        mRuddyLevel = ruddyLevel;
    }

    public void setFilterStrength(float strength) {
        mFilterStrength = strength;
    }
}
