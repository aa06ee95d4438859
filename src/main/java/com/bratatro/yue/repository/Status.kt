package com.bratatro.yue.repository

enum class Status {
    RUNNING,
    SUCCESS,
    FAILED,
    REFRESH,
    REFRESH_SUCCESS,
    REFRESH_FAILED,
    LOAD_MORE_SUCCESS,
    LOAD_MORE_END,
    LOAD_MORE_FAILED
}
