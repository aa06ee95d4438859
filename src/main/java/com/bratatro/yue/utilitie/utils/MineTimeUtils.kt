/*
 * Formats millisecond timestamps and remaining durations as display text. getMessageTime chooses
 * among three patterns by comparing a timestamp with the start of today and a cutoff for the
 * current week. Both countdown methods split a duration into days, hours, minutes and seconds with
 * the shared millisecond constants. They then put those values into a caller's template where dd,
 * HH, mm and ss mark the fields, and the colored variant returns spans. getWithZeroText pads each
 * field.
 */
package com.bratatro.yue.utilitie.utils

import android.graphics.Color
import android.text.SpannableStringBuilder
import com.github.carecluse.superutil.SpanUtils
import com.github.carecluse.superutil.TimeUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class MineTimeUtils {

    companion object {
        // Milliseconds in a day, an hour, a minute and a second
        private const val nd = 86400000L
        private const val nh = 3600000L
        private const val nm = 60000L
        private const val ns = 1000L

        fun getMessageTime(time: Long): String{
            if (time == 0L){
                return ""
            }
            val simpleDateFormat = SimpleDateFormat("yy/MM/dd", Locale.getDefault())
            val todayString = simpleDateFormat.format(Date())
            // Formatting and re-parsing with the date-only pattern gives today's midnight;
            // subtracting 1 ms lets the strict > checks include a time exactly at midnight.
            val todayZeroTimeInMillis = simpleDateFormat.parse(todayString).time - 1L

            if (time > todayZeroTimeInMillis){
                return TimeUtils.millis2String(time, "HH:mm")
            }

            var calendar = Calendar.getInstance()
            // The calendar sits on yesterday's last millisecond, so DAY_OF_WEEK is read for
            // yesterday; on a Wednesday it reads Tuesday (3) and the cutoff moves back 2 days to
            // Sunday's end.
            calendar.timeInMillis = todayZeroTimeInMillis
            calendar.firstDayOfWeek = Calendar.MONDAY

            // Within the current week (weeks start on Monday)
            if (time > todayZeroTimeInMillis - (calendar.get(Calendar.DAY_OF_WEEK) - 1) * nd){
                return TimeUtils.millis2String(time, "本E HH:mm")
            }

            return TimeUtils.millis2String(time, "yy/MM/dd  HH:mm")
        }

        fun getCountDownTimeString(diff: Long, time: String): String{
            try {
                // A non-positive duration jumps to the catch block, which returns an all-zero
                // clock.
                if (diff <= 0){
                    throw Exception()
                }

                // Example: diff 90061000 gives D=1, H=1, M=1, S=1, so the template dd:HH:mm:ss
                // becomes 1:01:01:01.
                val D = diff / nd
                val H = diff % nd / nh
                val M = diff % nd % nh / nm
                val S = diff % nd % nh % nm / ns

                var resultTimeTemplate = time
                if (D <= 0){
                    // No days left: drop the day part of the template
                    resultTimeTemplate = time.substring(0, time.indexOf('d')) + time.substring(time.indexOf('H'))
                }else{
                    resultTimeTemplate = time.replace("dd", D.toString())
                }

                return resultTimeTemplate.replace("HH", getWithZeroText(H))
                    .replace("mm", getWithZeroText(M))
                    .replace("ss", getWithZeroText(S))

            }catch (e: Exception){
                e.printStackTrace()
                // When no days remain, a template without 'd' also ends up here, because substring
                // gets index -1; the output keeps only the text from HH onward, with zeroed
                // fields.
                return time.substring(time.indexOf('H')).replace("HH", "00")
                    .replace("mm", "00")
                    .replace("ss", "00")
            }
        }

        fun getCountDownColorTimeString(diff: Long, time: String): CharSequence{
            try {
                // Unlike the plain variant, zero is accepted here and gives 00 fields inside
                // spans.
                if (diff < 0){
                    throw Exception()
                }

                val D = diff / nd
                val H = diff % nd / nh
                val M = diff % nd % nh / nm
                val S = diff % nd % nh % nm / ns
                var resultTimeTemplate = time

                if (D <= 0){
                    // No days left: drop the day part of the template
                    resultTimeTemplate = time.substring(0, time.indexOf('d')) + time.substring(time.indexOf('H'))
                }else{
                    resultTimeTemplate = time.replace("dd", D.toString())
                }


                // Each placeholder is taken as two characters wide; text between them is copied as
                // is, and only the numbers get a white span.
                var hPosition = resultTimeTemplate.indexOf('H')
                var mPosition = resultTimeTemplate.indexOf('m')
                var sPosition = resultTimeTemplate.indexOf('s')

                val finalCharSequance = SpannableStringBuilder()
                finalCharSequance.append(resultTimeTemplate.substring(0, hPosition))
                finalCharSequance.append(SpanUtils.with(getWithZeroText(H)).setForegroundColor(Color.WHITE).create())
                finalCharSequance.append(resultTimeTemplate.substring(hPosition + 2, mPosition))
                finalCharSequance.append(SpanUtils.with(getWithZeroText(M)).setForegroundColor(Color.WHITE).create())
                finalCharSequance.append(resultTimeTemplate.substring(mPosition + 2, sPosition))
                finalCharSequance.append(SpanUtils.with(getWithZeroText(S)).setForegroundColor(Color.WHITE).create())
                finalCharSequance.append(resultTimeTemplate.substring(sPosition + 2, resultTimeTemplate.length))

                return finalCharSequance

            }catch (e: Exception){
                e.printStackTrace()
                return time.substring(time.indexOf('H')).replace("HH", "00")
                    .replace("mm", "00")
                    .replace("ss", "00")
            }
        }

        /**
         * H, M and S are non-negative and below 24 or 60, so this always yields two digits.
         */
        private fun getWithZeroText(value: Long): String{
            if (value < 10){
                return "0${value}"
            }else{
                return value.toString()
            }
        }
    }

}
