/*
 * Shows and edits the signed-in user's profile: avatar, nickname, masked phone, password state,
 * logout and settings. initView wires click handlers and LiveData observers on UserInfoViewModel,
 * then fills the screen from UserCache. An avatar change runs a permission request, Matisse
 * picking, Luban compression off the main thread, then viewModel.requestUpload. The imgUrl
 * observer passes the first uploaded URL to changeAvatar, and the resultData observer writes it
 * into the cached user. Nickname edits return through onFragmentResult, and refreshUserUI runs
 * again on each UserInfoChangeEvent.
 */
package com.bratatro.yue.module.mine.userinfo

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bratatro.yue.R
import com.bratatro.yue.base.BaseActivity
import com.bratatro.yue.base.BaseFragment
import com.bratatro.yue.data.local.UserCache
import com.bratatro.yue.data.model.User
import com.bratatro.yue.eventbus.UserInfoChangeEvent
import com.bratatro.yue.module.mine.about.SettingFgt
import com.bratatro.yue.module.mine.password.ChangePwdFgt
import com.bratatro.yue.module.mine.password.SetPwdAct
import com.bratatro.yue.repository.UserRepository
import com.bratatro.yue.request.NetworkError
import com.bratatro.yue.utilitie.glide.GlideEngine
import com.bratatro.yue.utilitie.glide.GlideHelper
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import top.zibin.luban.Luban

class UserInfoFragment : BaseFragment() {

    /**
     * The custom factory hands UserInfoViewModel its repository and application. ViewModelProviders returns
     * the same instance for this fragment while its ViewModelStore lives.
     */
    private val viewModel: UserInfoViewModel by lazy {
        ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                // _mActivity must be attached when viewModel is first read, which happens in
                // initView or a click handler.
                return UserInfoViewModel(UserRepository.getInstance(), _mActivity.application) as T
            }
        }).get(UserInfoViewModel::class.java)
    }

    companion object {
        /**
         * Request code given to startForResult for the nickname screen and matched in
         * onFragmentResult.
         */
        val CHANGE_NICKNAME = 10

        /**
         * Request code given to Matisse's forResult and matched in onActivityResult.
         */
        val REQUEST_CODE_CHOOSE_PIC = 20

        @JvmStatic
        fun newInstance(): UserInfoFragment {
            return UserInfoFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fgt_user_info, container, false)
    }

    @SuppressLint("CheckResult")
    override fun initView(view: View) {
        setTitle("个人信息管理")

        view.findViewById<LinearLayout>(R.id.ll_nickname).setOnClickListener {
            startForResult(ChangeNicknameFgt.newInstance(), CHANGE_NICKNAME)
        }

        view.findViewById<LinearLayout>(R.id.ll_out_login).setOnClickListener {
            AlertDialog.Builder(_mActivity)
                .setTitle("提示")
                .setMessage("确定退出登录？")
                .setNegativeButton("点错了") { dialog, _ ->
                    dialog.dismiss()
                }
                .setPositiveButton("确定") { dialog, _ ->
                    dialog.dismiss()
                    // The dialog only asks the view model to log out; local cleanup waits until
                    // exitLogin emits.
                    viewModel.loginOut()
                }
                .show()
        }

        view.findViewById<LinearLayout>(R.id.ll_about_us).setOnClickListener {
            start(SettingFgt())
        }


        // When resultData emits, the cached user's avatar becomes the first URL in imgUrl, or an
        // empty string when imgUrl holds null, and is passed to updateUser. With no cached user
        // the result is dropped.
        viewModel.resultData.observe(this, Observer {
            var user = UserCache.getInstance().queryUser()
            if (user != null) {
                user.avatar = viewModel.imgUrl.value?.get(0) ?: ""
                viewModel.mineRepository.updateUser(user)
            }
        })
        // The first uploaded URL becomes the argument to changeAvatar; a null list sends an empty
        // string.
        viewModel.imgUrl.observe(this, Observer { urls ->
            viewModel.changeAvatar(urls?.get(0) ?: "")
        })
        // All three status streams go through handleNetworkState, so profile, upload and logout
        // show feedback the same way.
        viewModel.networkState.observe(this, Observer { status ->
            NetworkError.handleNetworkState(_mActivity, status)
        })
        viewModel.imgUrlStatus.observe(this, Observer { status ->
            NetworkError.handleNetworkState(_mActivity, status)
        })
        // The emitted value is not read, so any emission runs loginOut.
        viewModel.exitLogin.observe(this, Observer { success ->
            loginOut()
        })
        viewModel.exitLoginStatus.observe(this, Observer { status ->
            NetworkError.handleNetworkState(_mActivity, status)
        })
        view.findViewById<ImageView>(R.id.iv_user_icon).setOnClickListener {
            // Passing 1 limits the picker to a single image, matching the observers that read only
            // index 0.
            requestPermission(1)
        }
        // Initial fill from the cache; a null user sends the fragment back to the root.
        refreshUserUI(UserCache.getInstance().queryUser())
    }

    private fun loginOut() {
        // Clears cached data through NetworkError, then pops back to the root of the fragment
        // stack.
        NetworkError.clearCaches(_mActivity.applicationContext)
        this.popToRoot()
    }

    private fun refreshUserUI(user: User?) {
        // A null user, from the cache or from an event, pops to the root instead of drawing empty
        // fields.
        if (user == null) {
            this.popToRoot()
        } else {
            // An event can arrive after the view is destroyed; view is then null and nothing is
            // drawn.
            val view = view
            if (view != null) {
                // CenterCrop then CircleCrop fills the avatar and cuts it to a circle; the
                // touxiang drawable covers both loading and failure.
                GlideHelper.with(_mActivity)
                    .load(user.avatar)
                    .transform(CenterCrop(), CircleCrop())
                    .placeholder(R.drawable.touxiang)
                    .error(R.drawable.touxiang)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(view.findViewById<ImageView>(R.id.iv_user_icon))

                // A null nickname shows the prompt text instead.
                view.findViewById<TextView>(R.id.tv_nickname).text = user.nickName ?: "去设置"
                if (TextUtils.isEmpty(user.phone)) {
                    view.findViewById<TextView>(R.id.tv_link_phone).text = "去设置"
                    // The arrow shows only while no phone is linked; INVISIBLE keeps its space so
                    // the row layout does not shift.
                    view.findViewById<ImageView>(R.id.iv_phone_right).visibility = View.VISIBLE
                } else {// (\d{3})\d{4}(\d{4})
                    // Masks the middle four of eleven digits: 13812345678 becomes 138****5678.
                    // Text with no run of eleven digits is shown unchanged.
                    view.findViewById<TextView>(R.id.tv_link_phone).text =
                        user.phone!!.replace("(\\d{3})\\d{4}(\\d{4})".toRegex(), "$1****$2")
                    view.findViewById<ImageView>(R.id.iv_phone_right).visibility = View.INVISIBLE
                }
                // passwordIsSet is nullable; only true counts as set, and null takes the setup
                // path like false.
                view.findViewById<TextView>(R.id.tv_set_password).text =
                    if (user.passwordIsSet == true) "去修改" else "去设置"


                // The listener is reattached on each refresh so it captures the latest user;
                // otherwise it would keep checking the first user's passwordIsSet.
                view.findViewById<LinearLayout>(R.id.ll_set_password).setOnClickListener {
                    if (user.passwordIsSet != true) {
                        // Setting a password opens an Activity, while changing one stays in the
                        // fragment stack.
                        startActivity(Intent(_mActivity, SetPwdAct::class.java))
                    } else {
                        start(ChangePwdFgt.newInstance())
                    }
                }
            }
        }
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Only a confirmed nickname edit updates the label; a missing "nickname" value clears the
        // text.
        if (requestCode == CHANGE_NICKNAME && resultCode == Activity.RESULT_OK) {
            data?.run {
                val nickname = getString("nickname")
                // Only the TextView changes here; this method does not touch UserCache.
                view?.findViewById<TextView>(R.id.tv_nickname)?.text = nickname ?: ""
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_CHOOSE_PIC && resultCode == Activity.RESULT_OK) {
            data?.run {
                // obtainPathResult gives file paths; an empty selection does nothing.
                if (Matisse.obtainPathResult(this).isNotEmpty()) {
                    uploadImages(Matisse.obtainPathResult(this))
                }
            }
        }
    }

    /**
     * 请求动态权限
     * @param maxSelect Int
     */
    private fun requestPermission(maxSelect: Int) {
        // Storage and camera are requested together because the picker can also take a photo. The
        // rationale callback continues at once without showing anything.
        AndPermission.with(this)
            .runtime()
            .permission(Permission.Group.STORAGE, Permission.Group.CAMERA)
            .rationale { _, _, executor ->
                executor.execute()
            }
            .onGranted {
                takePhoto(maxSelect)
            }
            .onDenied { permissions ->
                if (AndPermission.hasAlwaysDeniedPermission(_mActivity, permissions)) {
                    val permissionNames = Permission.transformText(_mActivity, permissions)
                    val message = getString(R.string.message_permission_rationale,
                        TextUtils.join("\n", permissionNames))
                    AlertDialog.Builder(_mActivity)
                        .setCancelable(false)
                        .setTitle(R.string.title_dialog)
                        .setMessage(message)
                        .setPositiveButton(R.string.resume) { dialog, which ->
                            AndPermission.with(this)
                                .runtime()
                                .setting()
                                .start(0)
                        }
                        .setNegativeButton(R.string.cancel) { dialog, _ ->
                            dialog.dismiss()
                        }
                        .show()
                }
            }
            .start()
    }

    private fun takePhoto(maxSelect: Int) {
        // capture(true) adds a camera entry to the picker; the chosen paths come back to
        // onActivityResult under REQUEST_CODE_CHOOSE_PIC.
        Matisse.from(this)
            .choose(MimeType.ofImage())//图片类型
            .countable(true)//true:选中后显示数字;false:选中后显示对号
            .capture(true)
            .maxSelectable(maxSelect)//可选的最大数
            .thumbnailScale(0.85f)
            .captureStrategy(CaptureStrategy(false,
                "com.bratatro.citygroup.business.fileProvider"))
            .theme(R.style.MatisseStyle)
            .imageEngine(GlideEngine())//图片加载方式，Glide4需要自定义实现
            .forResult(REQUEST_CODE_CHOOSE_PIC)
    }

    @SuppressLint("CheckResult")
    private fun uploadImages(imgList: List<String>) {
        (_mActivity as BaseActivity).showLoading("正在处理图片...")
        // Paths are URI-decoded first, so an escape such as %20 becomes a real space before Luban
        // opens the file.
        var newList = ArrayList<String>()
        imgList.forEach {
            newList.add(Uri.decode(it))
        }
        // Luban's get() compresses synchronously, so it runs on the IO scheduler. The result, or
        // the failure, comes back on the main thread so the loading dialog can be hidden and the
        // upload started or the error shown.
        Observable.just(newList)
            .subscribeOn(Schedulers.io())
            .map { imgList ->
                Luban.with(_mActivity).load(imgList).get()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                (_mActivity as BaseActivity).hideLoading()
                // The compressed files go to the view model; upload results come back through
                // imgUrl and imgUrlStatus.
                viewModel.requestUpload(list)
            }, {
                (_mActivity as BaseActivity).hideLoading()
                // Compression failures go to the same handler used for network errors.
                NetworkError.instance.handleError(_mActivity, it)
            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserInfoChange(event: UserInfoChangeEvent) {
        // ThreadMode.MAIN delivers the event on the main thread, so refreshUserUI can touch views.
        // The event's user replaces what the screen shows, and a null user pops to the root.
        refreshUserUI(event.user)
    }
}
