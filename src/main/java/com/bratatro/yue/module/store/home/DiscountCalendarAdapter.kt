/*
 * Binds a list of timestamps to calendar day cells, each showing a month-day date and a relative
 * label, and highlights the cell at selectPosition. getTimeName checks, in order, today, past,
 * tomorrow, the day after, this week and next week, with isSameDay measuring days in UTC+8.
 * getSelectTime reads back the selected timestamp.
 */
package com.bratatro.yue.module.store.home

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bratatro.yue.R
import com.bratatro.yue.utilitie.utils.SystemTimeUtil
import com.github.carecluse.superutil.TimeUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DiscountCalendarAdapter : BaseQuickAdapter<Long, BaseViewHolder>(R.layout.item_discount_calendar) {

    var selectPosition = 0
    private val dayMillis: Long = 24 * 60 * 60 * 1000
    override fun convert(helper: BaseViewHolder, item: Long) {

        helper.setText(R.id.tv_time, TimeUtils.millis2String(item, "MM月dd日"))
                .setText(R.id.tv_time_name, getTimeName(item))

        val container: View = helper.getView(R.id.ll_content)
        // Only the cell being bound is updated, so after selectPosition changes, the affected
        // items must be rebound for the highlight to move.
        container.isSelected = selectPosition == helper.layoutPosition

    }

    private fun getTimeName(time: Long): String {
        return when {
            isSameDay(time) -> "今天"
            time < SystemTimeUtil.currentTimeMillis() -> "昨天"
            // Shifting the item back one day tests whether it falls in today's range, e.g. noon
            // tomorrow minus 24 hours is noon today.
            isSameDay(time - dayMillis) -> "明天"
            isSameDay(time - dayMillis * 2) -> "后天"
            TimeUtils.getWeekOfYear(time) == TimeUtils.getWeekOfYear(SystemTimeUtil.currentTimeMillis()) -> {
                "本" + SimpleDateFormat("EE", Locale.getDefault()).format(Date(time))
            }
            TimeUtils.getWeekOfYear(time) - 1 == TimeUtils.getWeekOfYear(SystemTimeUtil.currentTimeMillis()) -> {
                "下" + SimpleDateFormat("EE", Locale.getDefault()).format(Date(time))
            }
            else -> {
                SimpleDateFormat("EE", Locale.getDefault()).format(Date(time))
            }
        }
    }

    /**
     * Day boundaries are computed in UTC+8.
     */
    private fun isSameDay(time: Long): Boolean {
        // dayMillis / 3 is 8 hours (28,800,000 ms). Shifting by it, flooring to a whole day, then
        // shifting back gives the start of the current day.
        val lastTimeMillis = (SystemTimeUtil.currentTimeMillis() + dayMillis / 3) / dayMillis *
                dayMillis - dayMillis / 3
        return time >= lastTimeMillis && time < lastTimeMillis + dayMillis
    }

    fun getSelectTime(): Long {
        // Falls back to the current time when selectPosition has no item, such as on an empty
        // list.
        return getItem(selectPosition) ?: SystemTimeUtil.currentTimeMillis()
    }

}
