package com.bratatro.yue.data.model.request

/**
 * paymentAmount and paperId (the red packet) are null for the order preview.
 */
class SaveOrderReq(val storeId: Long, val paymentAmount: Double?, val paperId: String?, val goodsList: ArrayList<OrderGoodsReq>)
