// Stand-in for BaseRecyclerViewAdapterHelper's MultiTypeDelegate (not served): maps an item to a
// view type and each view type to its layout, for a plain BaseQuickAdapter with several layouts.
package com.chad.library.adapter.base.util;

import android.util.SparseIntArray;

import androidx.annotation.LayoutRes;

import java.util.List;

public abstract class MultiTypeDelegate<T> {
    private final SparseIntArray layouts = new SparseIntArray();

    protected abstract int getItemType(T t);

    public final int getDefItemViewType(List<T> data, int position) {
        T item = position >= 0 && position < data.size() ? data.get(position) : null;
        return getItemType(item);
    }

    public final int getLayoutId(int viewType) {
        // An unregistered type gives 0 here. The library's delegate answers its TYPE_NOT_FOUND,
        // -404.
        return layouts.get(viewType);
    }

    public MultiTypeDelegate<T> registerItemType(int type, @LayoutRes int layoutResId) {
        layouts.put(type, layoutResId);
        return this;
    }
}
