/*
 * Holds permission name strings as constants, so code can refer to them without repeating the
 * literals.
 */
package com.bridator.home;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.tutk.P2PCamLive.Deluxe.permission.C2D_MESSAGE";
        public static final String home="getui.permission.GetuiService.com.bridator.home";
    }
}
