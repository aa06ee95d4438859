package com.bratatro.yue.utilitie.time

import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Money and discount texts: at most two decimals, no trailing zeros ("12.5", "8").
 */
object PriceFormatter {

    private fun pattern(pattern: String) = DecimalFormat(pattern, DecimalFormatSymbols(Locale.US)).apply {
        roundingMode = RoundingMode.HALF_UP
    }

    fun format(value: Double): String = pattern("0.##").format(value)

    fun format(value: Double, smallSp: Int, largeSp: Int): CharSequence = formatPrice(value, smallSp, largeSp)

    /** "¥12.5" with "¥" and the decimals at smallSp and the whole yuan at largeSp. */
    fun formatPrice(value: Double, smallSp: Int, largeSp: Int): CharSequence {
        val number = format(value)
        val text = SpannableString("¥$number")
        val dot = text.indexOf('.').let { if (it < 0) text.length else it }
        text.setSpan(AbsoluteSizeSpan(smallSp, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.setSpan(AbsoluteSizeSpan(largeSp, true), 1, dot, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (dot < text.length) {
            text.setSpan(AbsoluteSizeSpan(smallSp, true), dot, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return text
    }

    /** A discount with one decimal: 8.5 gives "8.5", 8 gives "8.0". */
    fun formatDiscount(discount: Double): String = pattern("0.0").format(discount)

    fun formatDiscount(discount: Float): String = formatDiscount(discount.toDouble())

    /** A discount without a trailing zero: 8.5 gives "8.5", 8 gives "8". */
    fun formatDiscountShort(discount: Double): String = pattern("0.#").format(discount)

    fun round(value: Double, scale: Int): Double =
        BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).toDouble()
}

/** A price as money text: 12.5 gives "¥12.5". */
fun Double.formatToMoney(): String = "¥" + PriceFormatter.format(this)
