/*
 * Base adapter for marquee items that scroll up-down or left-right. Each call to getView inflates
 * a fresh view from the subclass's itemLayoutId and has initView bind it. It then attaches the
 * click listener set through setItemClickListener. With no ids, a click anywhere on the item fires
 * the listener. With ids, only the listed child views respond. Views created before
 * setItemClickListener is called get no listener.
 */
package com.bratatro.yue.widget.marquee

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

/**
 * 上下或者左右轮播图的适配器
 */
abstract class MarqueeLayoutAdapter<T>(var mDatas: List<T>?) : BaseAdapter() {
    override fun getCount(): Int {
        return mDatas?.size ?: 0
    }

    override fun getItem(position: Int): T {
        // With null data, getCount() is 0, so the adapter does not normally ask for an item.
        return mDatas!!.get(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // convertView is never reused, so every call builds a new view.
        val v = LayoutInflater.from(parent?.context).inflate(itemLayoutId, parent, false)
        initView(v, position, getItem(position))
        if (null == mItemClickListener) return v
        //itemClick Null和长度=0的优先级一样吧
        if (null == mClickIds || 0 == mClickIds?.size) {
            v.setOnClickListener {
                mItemClickListener!!.onItemClick(it, position)
            }
            return v
        }

        mClickIds!!.forEach { id ->
            v.findViewById<View?>(id)?.setOnClickListener {
                mItemClickListener!!.onItemClick(it, position)
            }
        }
        return v
    }

    /**
     * 子项显示内容的layout
     */
    protected abstract val itemLayoutId: Int

    /**
     * 绑定控件
     */
    protected abstract fun initView(view: View, position: Int, item: T)

    // 增加内置点击监听器
    private var mItemClickListener: OnItemClickListener? = null
    private var mClickIds: IntArray? = null
    /**
     * Replaces both the listener and the id list used by views created afterwards.
     */
    fun setItemClickListener(listener: OnItemClickListener, vararg ids: Int) {
        this.mItemClickListener = listener
        this.mClickIds = ids
    }

}
