package com.bratatro.yue.utilitie

import com.github.carecluse.superutil.PreferenceUtil

/**
 * 常量
 */
object Constants {
    /**
     * SharedPreferences 常量
     */
    const val SP_BASE_URL = "base_url" //网络请求地址
    const val SP_VERSION_CODE = "version_code" //版本号
    const val SP_TIME_DIFFERENCE = "system_time_difference" //系统时间差
    const val BASE_URL = "https://api.shop.example/" //接口地址（正式服）
    const val TEST_BASE_URL = "http://test.shop.example/api/" //接口地址（测试服）

    /**
     * 正式服 = true
     * 测试服 = false
     */
    const val SP_RELEASE_SERVER = "is_release_server" //当前服务器状态(是否正式服)

    /**
     * 缓存数据的映射关系
     */
    const val CACHE_LABEL = "label_info" //标签内容
    const val CACHE_CURRENT_CITY = "current_city" //当前城市
    const val CACHE_LOCATION = "location" //位置定位
    const val CACHE_REFUND_RATIO = "refund_ratio" //退款比例

    const val UMENG_ALIAS = "umeng_alias" //友盟推送 Alias 的 Key

    /**
     * WxApi
     */
    const val WX_APPID = "YOUR_WX_APP_ID"

    /**
     * 测试和正式服 H5 地址
     */
    private const val BASE_WEB_URL = "https://web.shop.example/" //h5接口地址(正式服)
    private const val TEST_BASE_WEB_URL = "http://test.shop.example/" //h5接口地址(测试服)

    /**
     * Evaluated once, on first use of Constants. SUGGEST_URL and SHARE_STORE_URL are built from it
     * then, so none of them follow later changes.
     */
    val WEB_URL = if (PreferenceUtil.getBoolean(SP_RELEASE_SERVER, true)) {
        BASE_WEB_URL
    } else {
        TEST_BASE_WEB_URL
    }

    /**
     * 首页 URL
     */
    val SUGGEST_URL = "${WEB_URL}static/matrix/#/home"

    /**
     * 店铺详情 URL
     */
    val SHARE_STORE_URL = "${WEB_URL}static/matrix/#/shopDetails/"
}
