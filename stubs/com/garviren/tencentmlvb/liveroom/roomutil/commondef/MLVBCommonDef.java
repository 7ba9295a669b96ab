/* Stand-in for Tencent's LiveRoom component (not served by any registry): its shared definitions. */
package com.garviren.tencentmlvb.liveroom.roomutil.commondef;

public class MLVBCommonDef {
    /** How setCustomInfo changes a room's custom value. */
    public enum CustomFieldOp { SET, INC, DEC }
}
