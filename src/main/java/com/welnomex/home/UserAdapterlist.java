package com.welnomex.home;

/**
 * 家庭成员列表适配器的类型；HealthPressActivity 只声明了该字段，成员列表由其 MyAdapter 显示
 */
public class UserAdapterlist {
}
