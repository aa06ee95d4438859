/*
 * Holds one goods line of an order request or a red packet request.
 */
package com.bratatro.yue.data.model.request

class OrderGoodsReq(val goodsId: Long, val buyCount: Int, val totalPrice: Double)
