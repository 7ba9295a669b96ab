/* Stand-in for the uni-app host (not served by any registry): only the members the plug-ins call. */
package com.taobao.weex.dom;

import java.util.HashMap;

/** The attributes an nvue element was written with, by name (for example "id"). */
public class WXAttr extends HashMap<String, Object> {
}
