/*
 * Holds the app's one shared gateway for user operations: keeping the logged-in user in the local
 * cache and starting the network requests for profile changes, login, logout, SMS, passwords,
 * favorites, red packets and file uploads. Most calls read the current id from the cache through
 * getUserId and hand it to a request object, returning the Detailing or Listing it produces. Cache
 * writes run on an IO thread, while network calls build a UserService from RetrofitHelper inside
 * anonymous request subclasses. Passwords are turned into an MD5 hex string here before any
 * request sees them.
 */
package com.bratatro.yue.repository

import com.bratatro.yue.api.UserService
import com.bratatro.yue.data.local.UserCache
import com.bratatro.yue.data.model.Mine
import com.bratatro.yue.data.model.RedPacket
import com.bratatro.yue.data.model.Store
import com.bratatro.yue.data.model.User
import com.bratatro.yue.data.remote.ChangePwdRequest
import com.bratatro.yue.data.remote.ChangeUserInfoRequest
import com.bratatro.yue.data.remote.SendSmsRequest
import com.bratatro.yue.data.remote.SetPwdRequest
import com.bratatro.yue.data.remote.UploadRequest
import com.bratatro.yue.request.base.InfoRequest
import com.bratatro.yue.request.base.InfoRequestP1
import com.bratatro.yue.request.base.InfoRequestP2
import com.bratatro.yue.request.base.ListRequestP3
import com.bratatro.yue.request.BaseResult
import com.bratatro.yue.utilitie.RetrofitHelper
import com.bratatro.yue.utilitie.runOnIoThread
import com.github.carecluse.superutil.EncryptUtils
import io.reactivex.Observable
import java.io.File

/**
 * The private constructor makes getInstance the only way to obtain an instance.
 */
class UserRepository private constructor() {

    companion object {
        @Volatile
        private var mInstance: UserRepository? = null

        fun getInstance(): UserRepository {
            // Double-checked locking: the lock is taken only while no instance exists, and
            // @Volatile makes the new instance visible to other threads.
            return mInstance ?: synchronized(this) {
                mInstance ?: UserRepository().also { mInstance = it }
            }
        }

        fun getUserId(): Long {
            // Gives 0 when no user is cached, so id-based requests still go out, with 0 as the id.
            return UserCache.getInstance().queryUser()?.userId ?: 0
        }
    }

    fun cacheUser(user: User) {
        // The write is queued and this returns at once, so a queryUser made right after may not
        // yet see the new user.
        runOnIoThread {
            UserCache.getInstance().putUser(user)
        }
    }

    fun updateUser(user: User) {
        runOnIoThread {
            UserCache.getInstance().putUser(user)
        }
    }

    //修改头像
    fun changeAvatar(url: String): Detailing<BaseResult> {
        return ChangeUserInfoRequest().changeAvatar(getUserId(), url)
    }

    //修改昵称
    fun changeNickname(nickname: String): Detailing<BaseResult> {
        return ChangeUserInfoRequest().changeNickname(getUserId(), nickname)
    }

    //修改密码
    fun changePwd(userId: Long, password: String, code: String): Detailing<BaseResult> {
        // Only the password is hashed; the verification code is passed unchanged.
        return ChangePwdRequest().requestChange(userId, EncryptUtils.encryptMD5ToString(password), code)
    }

    //我的收藏列表
    fun collectionList(longitude: Double?, latitude: Double?): Listing<Store> {
        // The user id, longitude and latitude become p1, p2 and p3, and any of the coordinates may
        // be null.
        return object : ListRequestP3<Store, Long, Double, Double>(getUserId(), longitude, latitude) {
            init {
                // With no cursor and no known further page, the first call fetches from the start
                // of the list.
                hasMore = false
                pageId = null
            }

            override fun createRequest(): Observable<List<Store>> {
                return RetrofitHelper.retrofit.create(UserService::class.java)
                    .collectionList(pageId, p1, p2, p3)
            }

            override fun updatePageId(last: Store) {
                // The next page is keyed by the last item's collectionId; if the last store has
                // collectionId 57, the following request sends pageId 57.
                pageId = last.collectionId
            }
        }.request()
    }

    //退出登录
    fun exitLogin(): Detailing<BaseResult> {
        val user: User? = UserCache.getInstance().queryUser()
        // With no cached user, an empty token is still sent to the logout endpoint.
        val token: String = user?.token ?: ""
        return object : InfoRequestP1<BaseResult, String>(token) {
            override fun createRequest(): Observable<BaseResult> {
                return RetrofitHelper.retrofit.create(UserService::class.java).exitLogin(p1!!)
            }
        }.execute()
    }

    //获取我的数据
    fun getMineInfo(): Detailing<Mine> {
        return object : InfoRequestP1<Mine, Long>(getUserId()) {
            override fun createRequest(): Observable<Mine> {
                return RetrofitHelper.retrofit.create(UserService::class.java).getMineInfo(p1!!)
            }
        }.execute()
    }

    //获取我的红包列表
    fun getRedPacket(type: Int): Detailing<List<RedPacket>> {
        return object : InfoRequestP2<List<RedPacket>, Long, Int>(getUserId(), type) {
            override fun createRequest(): Observable<List<RedPacket>> {
                // The user id is read from the cache again when the request is built, not taken
                // from the value passed to the constructor.
                return RetrofitHelper.retrofit.create(UserService::class.java).getRedPacket(getUserId(), type)
            }
        }.execute()
    }

    //登录
    fun login(isPwd: Boolean, params: MutableMap<String, Any>): Detailing<User> {
        // isPwd picks password login or code login; both endpoints receive the same params map
        // unchanged.
        return if (isPwd) {
            object : InfoRequest<User>(params) {
                override fun createRequest(params: MutableMap<String, Any>): Observable<User>? {
                    return RetrofitHelper.retrofit.create(UserService::class.java)
                        .registerByPassword(params)
                }
            }.execute()
        } else {
            object : InfoRequest<User>(params) {
                override fun createRequest(params: MutableMap<String, Any>): Observable<User>? {
                    return RetrofitHelper.retrofit.create(UserService::class.java)
                        .registerByCode(params)
                }
            }.execute()
        }
    }

    //发送短信
    fun sendSms(paramsMap: MutableMap<String, String>): Detailing<BaseResult> {
        return SendSmsRequest().requestSendSms(paramsMap)
    }

    //设置或重设密码
    fun setPwd(userId: Long, password: String): Detailing<BaseResult> {
        val map = mutableMapOf<String, Any>()
        map["userId"] = userId
        // Hashed in the same way as changePwd, so both send an MD5 hex string.
        map["password"] = EncryptUtils.encryptMD5ToString(password)
        return SetPwdRequest().requestSetPwd(map)
    }

    //上传文件
    fun uploadFile(fileType:String,files: List<File>): Detailing<List<String>> {
        // fileType and the file list go to UploadRequest unchanged; the result is a list of
        // strings.
        return UploadRequest().requestUpload(fileType, files)
    }
}
