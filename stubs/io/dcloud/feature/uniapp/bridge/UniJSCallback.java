/* Stand-in for the uni-app host (not served by any registry): only the members the plug-ins call. */
package io.dcloud.feature.uniapp.bridge;

/** A JS function handed to a plug-in method. */
public interface UniJSCallback {
    /** Calls the JS function once; it is released afterwards. */
    void invoke(Object data);

    /** Calls the JS function and keeps it for later calls. */
    void invokeAndKeepAlive(Object data);
}
