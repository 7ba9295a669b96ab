/* Stand-in for the uni-app host (not served by any registry): only the members the plug-ins call. */
package io.dcloud.feature.uniapp.ui.component;

import android.view.ViewGroup;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

/** A component that holds other components. */
public abstract class AbsVContainer<T extends ViewGroup> extends UniComponent<T> {
    public AbsVContainer(UniSDKInstance instance, AbsVContainer parent, AbsComponentData componentData) {
        super(instance, parent, componentData);
    }
}
