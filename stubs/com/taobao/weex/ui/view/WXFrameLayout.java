/* Stand-in for the uni-app host (not served by any registry): only the members the plug-ins call. */
package com.taobao.weex.ui.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.taobao.weex.ui.component.WXDiv;

/** The view of an nvue div. */
public class WXFrameLayout extends FrameLayout {
    private final WXDiv component;

    public WXFrameLayout(Context context, WXDiv component) {
        super(context);
        this.component = component;
    }

    public WXDiv getComponent() {
        return component;
    }
}
