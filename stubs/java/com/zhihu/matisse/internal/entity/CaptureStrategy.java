// Stand-in for Matisse's com.zhihu.matisse.internal.entity.CaptureStrategy (library not served), written from
// this app's callers: where a captured photo would be stored (public or not, FileProvider authority).
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
