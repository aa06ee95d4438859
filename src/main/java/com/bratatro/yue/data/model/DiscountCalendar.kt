/*
 * Holds one discount day of a store's discountCalendars.
 */
package com.bratatro.yue.data.model

/**
 * A day with discounts: the start of that day (UTC+8) in ms.
 */
class DiscountCalendar {
    var time: Long = 0
}
