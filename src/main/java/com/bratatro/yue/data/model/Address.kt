package com.bratatro.yue.data.model

/**
 * What CommonService.getAddressByLatLon answers; the app reads none of it.
 */
class Address
