/*
 * Parses a payment answer string into resultStatus and result.
 */
package com.bratatro.yue.data.model

/**
 * Alipay's answer "resultStatus={..};memo={..};result={..}". resultStatus 9000 paid, 8000 being confirmed.
 */
class PayResult(raw: String?) {
    var resultStatus: String? = null
    var result: String? = null

    init {
        // Splits each part at its first "={" and drops the closing brace. memo and unknown keys
        // are ignored, and a null raw leaves both fields null.
        raw?.split(";")?.forEach {
            val key = it.substringBefore("={")
            val value = it.substringAfter("={", "").removeSuffix("}")
            when (key) {
                "resultStatus" -> resultStatus = value
                "result" -> result = value
            }
        }
    }
}
