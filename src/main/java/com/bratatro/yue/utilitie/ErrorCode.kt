package com.bratatro.yue.utilitie

/**
 * 错误码
 */
object ErrorCode {

    /**
     * 优惠已失效
     */
    const val DISCOUNT_EXPIRED = 9007

    /**
     * 商品价格已变动
     */
    const val GOODS_PRICE_CHANGED = 9010

    /**
     * 商品已下架
     */
    const val GOODS_SHELF = 9012

    /**
     * 缺少必点商品
     */
    const val LACK_ESSENTIAL_GOODS = 9013

    /**
     * 商品不存在
     */
    const val NOT_EXIST_GOODS = 9014

    /**
     * 订单价格有误
     */
    const val ORDER_PRICE_ERROR = 9015

    /**
     * 店铺已打烊
     */
    const val STORE_CLOSED = 9016
}
