// Stand-in for Matisse's com.zhihu.matisse.engine.ImageEngine (library not served), written from this app's
// callers. The stand-in picks through the system picker, which draws its own thumbnails, so nothing asks the
// engine for anything: the app only hands one over (its GlideEngine).
package com.zhihu.matisse.engine;

/**
 * Empty here; Matisse's ImageEngine declares the methods that load thumbnails and images.
 */
public interface ImageEngine {
}
