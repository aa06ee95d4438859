package com.bratatro.yue.module.order.orderdetail

import android.content.DialogInterface

/**
 * 对话框的取消按钮：仅关闭对话框
 */
class CancelClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    companion object {
        @JvmField
        val INSTANCE = CancelClickListener()
    }
}
