/*
 * Turns a list of files into multipart parts, posts them through CommonService.uploadFile on an IO
 * thread, and reports loading, success or error plus the returned string list through LiveData on
 * the main thread. Callers get back one shared Detailing, so they observe the same LiveData across
 * uploads. The last files and file type are kept so that its retry lambda can send them again.
 */
package com.bratatro.yue.data.remote

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import com.bratatro.yue.api.CommonService
import com.bratatro.yue.repository.Detailing
import com.bratatro.yue.repository.NetworkState
import com.bratatro.yue.utilitie.RetrofitHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class UploadRequest{

    private val fileUrl: MutableLiveData<List<String>> = MutableLiveData()

    private val networkState = MutableLiveData<NetworkState>()

    private var files: List<File>? = null

    private var fileType: String = FILE_TYPE_IMAGE

    // Retrying re-sends the last files with the last file type
    var detailing = Detailing(fileUrl, networkState, retry = {
        files?. also{
            requestUpload(fileType, it)
        }
    })

    @SuppressLint("CheckResult")
    fun requestUpload(fileType: String, files: List<File>): Detailing<List<String>> {
        // Stored before the request is built so a later retry can resend exactly this batch, even
        // after a failure.
        this.files = files
        this.fileType = fileType
        val list: MutableList<MultipartBody.Part> = mutableListOf()
        for (position in files.indices) {
            // Every part uses the file type as its form field name and the file's own name, so an
            // upload of three images sends three parts all named by FILE_TYPE_IMAGE.
            list.add(MultipartBody.Part.createFormData(fileType,
                files[position].name,
                RequestBody.create(MediaType.parse("multipart/form-data"),
                    files[position])))
        }
        // LiveData.setValue must run on the main thread, so this method must be called from there.
        networkState.value = NetworkState.loading()
        val commonService = RetrofitHelper.retrofit.create(CommonService::class.java)
        commonService.uploadFile(list)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                networkState.value = NetworkState.success()
                fileUrl.value = it
            }) {
                networkState.value = NetworkState.error(it)
            }
        // Returned at once, before the upload finishes; results arrive later through its LiveData.
        return detailing
    }

    companion object{
        const val FILE_TYPE_IMAGE = "image"
        const val FILE_TYPE_VIDEO = "video"
    }
}
