/*
 * Response model for a card-grab request, with its payload in data.
 */
package com.bratatro.yue.data.model

import com.alibaba.fastjson.annotation.JSONCreator
import com.bratatro.yue.request.BaseResult

class GrabCardResult @JSONCreator
constructor() : BaseResult() {

    var data: GrabCardResultData? = null

    override fun isSuccess(vararg codes: Int): Boolean {
        // The codes argument is ignored. REQUEST_SUCCESS, 9004 and 9009 all count as success.
        return resultCode == BaseResult.REQUEST_SUCCESS || resultCode == 9004 || resultCode == 9009
    }
}
