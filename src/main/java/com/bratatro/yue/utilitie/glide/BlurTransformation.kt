package com.bratatro.yue.utilitie.glide

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Blurs the image: scaled down by [sampling], then a box blur of [radius] pixels run three times
 * each way (close to a Gaussian blur).
 */
class BlurTransformation(private val radius: Int = 15, private val sampling: Int = 4) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = maxOf(1, toTransform.width / sampling)
        val height = maxOf(1, toTransform.height / sampling)
        val small = Bitmap.createScaledBitmap(toTransform, width, height, true)
        val pixels = IntArray(width * height)
        small.getPixels(pixels, 0, width, 0, 0, width, height)
        if (small !== toTransform) small.recycle()
        val buffer = IntArray(pixels.size)
        repeat(3) {
            boxBlur(pixels, buffer, width, height, radius, true)
            boxBlur(buffer, pixels, width, height, radius, false)
        }
        val result = pool.get(width, height, Bitmap.Config.ARGB_8888)
        result.setPixels(pixels, 0, width, 0, 0, width, height)
        return result
    }

    /** Averages each pixel with its neighbours within r along a row (or a column). */
    private fun boxBlur(src: IntArray, dst: IntArray, w: Int, h: Int, r: Int, horizontal: Boolean) {
        val lines = if (horizontal) h else w
        val length = if (horizontal) w else h
        for (line in 0 until lines) {
            val index = { i: Int -> if (horizontal) line * w + i else i * w + line }
            var a = 0; var red = 0; var green = 0; var blue = 0
            for (i in -r..r) {
                val p = src[index(i.coerceIn(0, length - 1))]
                a += p ushr 24; red += (p shr 16) and 0xff; green += (p shr 8) and 0xff; blue += p and 0xff
            }
            val count = 2 * r + 1
            for (i in 0 until length) {
                dst[index(i)] = (a / count shl 24) or (red / count shl 16) or (green / count shl 8) or (blue / count)
                val out = src[index((i - r).coerceIn(0, length - 1))]
                val next = src[index((i + r + 1).coerceIn(0, length - 1))]
                a += (next ushr 24) - (out ushr 24)
                red += ((next shr 16) and 0xff) - ((out shr 16) and 0xff)
                green += ((next shr 8) and 0xff) - ((out shr 8) and 0xff)
                blue += (next and 0xff) - (out and 0xff)
            }
        }
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("$ID$radius,$sampling".toByteArray(Charsets.UTF_8))
    }

    override fun equals(other: Any?) =
        other is BlurTransformation && other.radius == radius && other.sampling == sampling

    override fun hashCode() = ID.hashCode() + radius * 1000 + sampling * 10

    companion object {
        private const val ID = "com.bratatro.yue.utilitie.glide.BlurTransformation."
    }
}
