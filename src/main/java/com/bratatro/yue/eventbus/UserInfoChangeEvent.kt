package com.bratatro.yue.eventbus

import com.bratatro.yue.data.model.User

/**
 * user is null once the cached user is cleared.
 */
class UserInfoChangeEvent(val user: User?)
