/*
 * Plain record of one step in guid resolution, filled field by field by
 * GUIDController.setFlowLogInfo and turned into JSON by saveFlowList; verifyInfo is set only by
 * signature checks.
 */
package com.ellaza.android.guid;

/**
 * 流程日志信息
 */
public final class FlowLogInfo {
    /**
     * 保存日志的时间
     */
    String time;

    /**
     * 流程名
     */
    String flowName;

    /**
     * guid信息
     */
    GuidInfo guidInfo;

    /**
     * 验证信息
     */
    DeviceUtils verifyInfo;

    /**
     * guid创建信息
     */
    String guidCreateInfo;

    public FlowLogInfo() {
    }


    @Override
    public final String toString() {
        return "FlowLogInfo{" +
                "time='" + time + '\'' +
                ", flowName='" + flowName + '\'' +
                ", guidInfo=" + guidInfo +
                ", verifyInfo=" + verifyInfo +
                ", guidCreateInfo='" + guidCreateInfo + '\'' +
                ", extendInfo=" + null +
                '}';
    }
}
