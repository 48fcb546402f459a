package com.welnomex.tool;

/**
 * 长连接（socket 推送）请求的占位对象；声光报警界面持有它，但不调用任何成员
 */
public class SocketRequest {
}
