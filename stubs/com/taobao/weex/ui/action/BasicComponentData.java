/* Stand-in for the uni-app host (not served by any registry): only the members the plug-ins call. */
package com.taobao.weex.ui.action;

import com.taobao.weex.dom.WXAttr;

/** What the page says about one of its elements. */
public class BasicComponentData {
    private final WXAttr attrs = new WXAttr();

    public WXAttr getAttrs() {
        return attrs;
    }
}
