package com.bratatro.yue.data.model

import com.alibaba.fastjson.annotation.JSONCreator
import com.bratatro.yue.request.Result

class GrabCardResult @JSONCreator
constructor() : Result() {

    var data: GrabCardResultData? = null

    override fun isSuccess(vararg codes: Int): Boolean {
        // The codes argument is ignored. 9004 and 9009 also count as success.
        return resultCode == Result.REQUEST_SUCCESS || resultCode == 9004 || resultCode == 9009
    }
}
