/*
 * Holds the signed-in user, stored with ObjectBox under the server's userId.
 */
package com.bratatro.yue.data.model

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

/**
 * The signed-in user; token goes with every call.
 */
@Entity
class User {
    @Id(assignable = true)
    var userId: Long = 0
    var pushToken: String? = null
    var token: String? = null
    var phone: String? = null
    var nickName: String? = null
    var avatar: String? = null
    var passwordIsSet: Boolean? = null
}
