package com.welnomex.HomeInfo;

/**
 * 房间的联动信息
 */
public class DevLinkagesubsidiaryBean {


    /**
     * 主设备类型
     */
    private String devType; // 主设备类型
    /**
     * 子设备id
     */
    private String id;  // 子设备id
    /**
     * 设备状态
     */
    private String status; // 设备状态
    /**
     * 子设备类型
     */
    private String devName; // 子设备类型
    /**
     * 主设备id
     */
    private String devId; //主设备id
}
