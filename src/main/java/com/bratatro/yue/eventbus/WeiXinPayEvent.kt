/*
 * Event carrying a single integer state for WeiXin payment.
 */
package com.bratatro.yue.eventbus

class WeiXinPayEvent(val state: Int)
