/*
 * Holds the User entity and tells EventBus subscribers about each change: putUser posts a
 * UserInfoChangeEvent with the user, and clean posts one with null.
 */
package com.bratatro.yue.data.local

import com.bratatro.yue.data.model.User
import com.bratatro.yue.eventbus.UserInfoChangeEvent
import io.objectbox.Box
import io.objectbox.BoxStore
import org.greenrobot.eventbus.EventBus

class UserCache {

    val userBox: Box<User> = BoxStore.getDefault().boxFor(User::class.java)

    init {
        instance = this
    }


    fun putUser(user: User) {
        userBox.put(user)
        EventBus.getDefault().post(UserInfoChangeEvent(user))
    }

    fun clean() {
        userBox.removeAll()
        EventBus.getDefault().post(UserInfoChangeEvent(null))
    }

    fun queryUser(): User? {
        // Only the first stored user is read, so the box is treated as holding a single user.
        return userBox.query().build().findFirst()
    }


    companion object {
        @Volatile
        private var instance: UserCache? = null

        fun getInstance(): UserCache = instance ?: synchronized(this) {
            instance ?: UserCache()
        }
    }
}
