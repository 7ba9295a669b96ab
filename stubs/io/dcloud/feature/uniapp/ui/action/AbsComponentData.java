/* Stand-in for the uni-app host (not served by any registry): only the members the plug-ins call. */
package io.dcloud.feature.uniapp.ui.action;

/** The data the page gives a component when it creates it. */
public class AbsComponentData<T> {
}
