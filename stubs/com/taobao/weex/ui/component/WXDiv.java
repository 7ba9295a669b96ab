/* Stand-in for the uni-app host (not served by any registry): only the members the plug-ins call. */
package com.taobao.weex.ui.component;

import android.content.Context;

import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.view.WXFrameLayout;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

/** An nvue div: a WXFrameLayout that knows its element's attributes. */
public class WXDiv extends UniComponent<WXFrameLayout> {
    private final BasicComponentData data = new BasicComponentData();

    public WXDiv(UniSDKInstance instance, AbsVContainer parent, AbsComponentData componentData) {
        super(instance, parent, componentData);
    }

    @Override
    protected WXFrameLayout initComponentHostView(Context context) {
        return new WXFrameLayout(context, this);
    }

    public BasicComponentData getBasicComponentData() {
        return data;
    }

    /** The element's id attribute. */
    @WXComponentProp(name = "id")
    public void setId(String id) {
        data.getAttrs().put("id", id);
    }
}
