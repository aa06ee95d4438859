/*
 * Holds the store and goods lines sent to the red packet endpoints.
 */
package com.bratatro.yue.data.model.request

class RedPacketReq(val storeId: Long, val goodsList: ArrayList<OrderGoodsReq>)
