/*
 * Wraps one PopupWindow behind chained setters that mostly only record settings. showAtLocation
 * applies them, inflating the layout id on the first show and calling the view listener once.
 * Dimming adds a half-transparent shade to the host Activity's decor overlay when the popup shows.
 * The PopupWindow's own dismiss listener removes the shade and then calls the caller's listener.
 */
package com.bratatro.yue.widget.popup

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.annotation.LayoutRes

/**
 * A PopupWindow set up in a chain: content, size, animation, outside touch and a dimmed
 * background, then shown at a location.
 */
open class CustomPopup(private val context: Context) {
    private val popup = PopupWindow(context)
    /**
     * 0 means no layout; showAtLocation then shows whatever content view was set directly.
     */
    @LayoutRes
    private var layoutId = 0
    private var viewListener: ((View, CustomPopup?) -> Unit)? = null
    private var dismissListener: PopupWindow.OnDismissListener? = null
    private var dimEnable = false
    private var focusAndOutside = true

    init {
        popup.width = ViewGroup.LayoutParams.MATCH_PARENT
        popup.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // This is the only listener set on the PopupWindow. setOnDismissListener just stores the
        // caller's listener, so the shade is cleared before the caller's listener runs.
        popup.setOnDismissListener {
            clearDim()
            dismissListener?.onDismiss()
        }
    }

    val isShowing: Boolean get() = popup.isShowing

    /**
     * Available only after setContentView(view, width, height) or after a first show has inflated
     * the layout id.
     */
    val contentView: View get() = popup.contentView

    fun setContentView(@LayoutRes layoutId: Int): CustomPopup = apply { this.layoutId = layoutId }

    /**
     * Once a view is set here, the layout id is never inflated. This size replaces the default of
     * match-parent width and wrap-content height.
     */
    fun setContentView(view: View, width: Int, height: Int): CustomPopup = apply {
        popup.contentView = view
        popup.width = width
        popup.height = height
    }

    /** Called once with the inflated content view, before the first show. */
    fun setOnViewListener(listener: (View, CustomPopup?) -> Unit): CustomPopup = apply { viewListener = listener }

    fun setWidth(width: Int): CustomPopup = apply { popup.width = width }

    fun setHeight(height: Int): CustomPopup = apply { popup.height = height }

    fun setBackgroundDimEnable(enable: Boolean): CustomPopup = apply { dimEnable = enable }

    fun setAnimationStyle(style: Int): CustomPopup = apply { popup.animationStyle = style }

    /** false: only the content's own buttons close it (no outside touch, no back key). */
    fun setFocusAndOutsideEnable(enable: Boolean): CustomPopup = apply { focusAndOutside = enable }

    fun setOnDismissListener(listener: PopupWindow.OnDismissListener): CustomPopup = apply { dismissListener = listener }

    fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        // Inflated without a parent, so the popup's width and height set the size, not the layout
        // root's parameters.
        if (popup.contentView == null && layoutId != 0) {
            val view = LayoutInflater.from(context).inflate(layoutId, null)
            popup.contentView = view
            viewListener?.invoke(view, this)
        }
        // Applied at every show, so a change made between shows takes effect on the next show.
        popup.isFocusable = focusAndOutside
        popup.isOutsideTouchable = focusAndOutside
        popup.showAtLocation(parent, gravity, x, y)
        if (dimEnable) dim()
    }

    fun dismiss() {
        popup.dismiss()
    }

    private fun dimHost(): ViewGroup? = (context as? Activity)?.window?.decorView as? ViewGroup

    private fun dim() {
        val host = dimHost() ?: return
        val shade = ColorDrawable(Color.BLACK)
        // The shade is sized to the decor view as it is now, and an Activity context is needed or
        // nothing is drawn. Alpha 128 out of 255 darkens the screen by about half.
        shade.setBounds(0, 0, host.width, host.height)
        shade.alpha = 128
        host.overlay.add(shade)
    }

    private fun clearDim() {
        // Clears the whole decor overlay, not only the shade that dim added.
        if (dimEnable) dimHost()?.overlay?.clear()
    }

    companion object {
        @JvmStatic
        fun create(context: Context): CustomPopup = CustomPopup(context)
    }
}
