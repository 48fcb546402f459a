package com.welnomex.HomeInfo;

/**
 *  房间的联动信息.
 *
 */
public class DevLinkage {

    // 序号
    private String dls;
    // 主设备类型
    private String devName;
    // 主设备id
    private String devId;
    // 状态
    private String status;
    // 推送信息
    private String pushMessage;
    // 唯一id
    private String id;

}
