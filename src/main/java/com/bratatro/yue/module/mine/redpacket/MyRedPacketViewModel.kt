/*
 * Loads one kind of red packet at a time. loadPage puts a new repository result in place, and the
 * accessors hand out LiveData that follow whichever result is current.
 */
package com.bratatro.yue.module.mine.redpacket

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.bratatro.yue.data.model.RedPacket
import com.bratatro.yue.repository.Detailing
import com.bratatro.yue.repository.NetworkState
import com.bratatro.yue.repository.UserRepository

class MyRedPacketViewModel(application: Application) : AndroidViewModel(application) {

    private val userRepository = UserRepository.getInstance()

    /**
     * Empty until the first loadPage, so both accessors emit nothing before it.
     */
    private val result = MutableLiveData<Detailing<List<RedPacket>>>()
    private val networkState: LiveData<NetworkState> = Transformations.switchMap(result) { it.networkState }
    private val redPackets: LiveData<List<RedPacket>> = Transformations.switchMap(result) { it.data }

    fun networkState(): LiveData<NetworkState> = networkState

    fun redPackets(): LiveData<List<RedPacket>> = redPackets

    /** type 1: usable packets; 0: used or expired ones. */
    fun loadPage(type: Int) {
        // Switching type replaces the result, so observers no longer receive the previous type's
        // data. Must be called on the main thread.
        result.value = userRepository.getRedPacket(type)
    }
}
