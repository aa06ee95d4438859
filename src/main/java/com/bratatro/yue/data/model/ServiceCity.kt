package com.bratatro.yue.data.model

class ServiceCity(var cityId: Long = 0, var cityName: String? = null)
