package com.welnomex.HomeInfo;

/**
 * 用户信息
 */
public class UserInfo {
}
