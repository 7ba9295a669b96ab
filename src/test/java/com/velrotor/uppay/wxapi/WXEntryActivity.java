package com.velrotor.uppay.wxapi;

import android.app.Activity;

/** A host's WeChat entry Activity that stays open after its launch, so it is resumed with that intent. */
public class WXEntryActivity extends Activity {
}
