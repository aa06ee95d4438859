package com.bratatro.yue.utilitie.glide

import com.zhihu.matisse.engine.ImageEngine

/**
 * Matisse's image engine for Glide 4. The picker draws its own thumbnails, so it asks the
 * engine for nothing.
 */
class GlideEngine : ImageEngine
