/*
 * Plain data holder for an area: id, user group id, name.
 */
package com.welnomex.HomeInfo;

public class AreaInfo {

    String id;

    String userGroupId;

    String name;

}
