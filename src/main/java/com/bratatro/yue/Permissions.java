/*
 * Groups the app's custom push-messaging permission names as string constants in a nested holder
 * class, so callers can reference them without repeating the literals.
 */
package com.bratatro.yue;

public final class Permissions {

    /**
     * Every name here starts with the application id, com.bratatro.yue.
     */
    public static final class PushPermissions {
        public static final String C2D_MESSAGE_PERMISSION = "com.bratatro.yue.permission.C2D_MESSAGE";
        public static final String MIPUSH_RECEIVE_PERMISSION = "com.bratatro.yue.permission.MIPUSH_RECEIVE";
        public static final String PUSH_MESSAGE_PERMISSION = "com.bratatro.yue.push.permission.MESSAGE";
    }
}
