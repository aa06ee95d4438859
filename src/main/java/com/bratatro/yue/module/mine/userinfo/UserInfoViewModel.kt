/*
 * Sends profile actions (nickname, avatar, image upload, logout) to the repository and exposes
 * their progress and results as LiveData. Each action stores the returned Detailing, and paired
 * switchMap views follow its networkState and resultData, so observers see only the latest
 * request. Actions use setValue, so they must run on the main thread.
 */
package com.bratatro.yue.module.mine.userinfo

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.bratatro.yue.repository.Detailing
import com.bratatro.yue.repository.UserRepository
import com.bratatro.yue.request.BaseResult
import java.io.File

class UserInfoViewModel(val mineRepository: UserRepository, application: Application) : AndroidViewModel(application) {

    /**
     * Lets a factory that supplies only the Application build this model, using the shared
     * repository instance.
     */
    constructor(application: Application) : this(UserRepository.getInstance(), application)

    /**
     * Shared by nickname and avatar updates, so starting one stops observers following the other's
     * pending result.
     */
    private val result = MutableLiveData<Detailing<BaseResult>>()
    val resultData = Transformations.switchMap(result) { it.resultData }
    val networkState = Transformations.switchMap(result) { it.networkState }

    val imgUrlResult = MutableLiveData<Detailing<List<String>>>()
    val imgUrlStatus = Transformations.switchMap(imgUrlResult) { it.networkState }
    val imgUrl = Transformations.switchMap(imgUrlResult) { it.resultData }

    val exitLoginResult = MutableLiveData<Detailing<BaseResult>>()
    val exitLoginStatus = Transformations.switchMap(exitLoginResult) { it.networkState }
    val exitLogin = Transformations.switchMap(exitLoginResult) { it.resultData }

    fun loginOut() {
        exitLoginResult.value = mineRepository.exitLogin()
    }

    /** 更新昵称 */
    fun changeNickname(nickname: String) {
        result.value = mineRepository.changeNickname(nickname)
    }

    /** 更新头像 */
    fun changeAvatar(url: String) {
        result.value = mineRepository.changeAvatar(url)
    }

    /** 上传文件 */
    fun requestUpload(file: List<File>) {
        imgUrlResult.value = mineRepository.uploadFile("image", file)
    }

}
