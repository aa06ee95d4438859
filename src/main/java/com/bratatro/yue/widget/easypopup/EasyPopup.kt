package com.bratatro.yue.widget.easypopup

import android.content.Context
import com.bratatro.yue.widget.popup.CustomPopup

/**
 * The cart's bottom popup: a [CustomPopup] given its content view and size directly.
 */
class EasyPopup(context: Context) : CustomPopup(context)
