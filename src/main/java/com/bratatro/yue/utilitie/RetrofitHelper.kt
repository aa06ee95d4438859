package com.bratatro.yue.utilitie

import android.preference.PreferenceManager
import com.bratatro.yue.base.YueApplication
import com.bratatro.yue.data.local.UserCache
import com.bratatro.yue.request.converter.FastJsonConverterFactory
import com.github.carecluse.superutil.PreferenceUtil
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * 网络请求：Retrofit 的基址取自 base_url 配置，没有时按正式服/测试服取 Constants 里的地址。
 * 登录用户的 token 随每个请求放在 token 头里。
 */
object RetrofitHelper {

    private val client: OkHttpClient by lazy {
        val ssl = TrustAllSslSocketFactory(null)
        OkHttpClient.Builder()
            .sslSocketFactory(ssl, ssl.trustManager)
            .addInterceptor { chain ->
                val token = UserCache.getInstance().queryUser()?.token
                val request = chain.request()
                chain.proceed(if (token.isNullOrEmpty()) request else request.newBuilder().header("token", token).build())
            }
            .build()
    }

    private var baseUrl: String? = null
    private var cached: Retrofit? = null

    /** Built again when the base URL has changed. */
    val retrofit: Retrofit
        @Synchronized get() {
            val url = currentBaseUrl()
            if (cached == null || url != baseUrl) {
                cached = Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .addConverterFactory(FastJsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                baseUrl = url
            }
            return cached!!
        }

    fun getInstance(): Retrofit = retrofit

    private fun currentBaseUrl(): String {
        val saved = YueApplication.getInstance()?.let {
            PreferenceManager.getDefaultSharedPreferences(it).getString(Constants.SP_BASE_URL, null)
        }
        return if (!saved.isNullOrEmpty()) saved
        else if (PreferenceUtil.getBoolean(Constants.SP_RELEASE_SERVER, true)) Constants.BASE_URL else Constants.TEST_BASE_URL
    }
}
