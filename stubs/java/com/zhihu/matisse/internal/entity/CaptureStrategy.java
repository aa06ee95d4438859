// Stand-in for Matisse's com.zhihu.matisse.internal.entity.CaptureStrategy (library not served), written from
// this app's callers: where a captured photo would be stored (public or not, FileProvider authority). The
// stand-in offers no camera capture, so nothing reads it.
package com.zhihu.matisse.internal.entity;

/**
 * Drops both arguments; Matisse's CaptureStrategy keeps them as fields.
 */
public class CaptureStrategy {

    public CaptureStrategy(boolean isPublic, String authority) {
    }
}
