// Stand-in for BaseRecyclerViewAdapterHelper's BaseMultiItemQuickAdapter (not served): a
// BaseQuickAdapter whose items name their own view type, each type with its registered layout.
package com.chad.library.adapter.base;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.util.MultiTypeDelegate;

import java.util.List;

public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder>
        extends BaseQuickAdapter<T, K> {

    public BaseMultiItemQuickAdapter(@Nullable List<T> data) {
        super(data);
        setMultiTypeDelegate(new MultiTypeDelegate<T>() {
            @Override
            protected int getItemType(T item) {
                return item.getItemType();
            }
        });
    }

    protected void addItemType(int type, @LayoutRes int layoutResId) {
        getMultiTypeDelegate().registerItemType(type, layoutResId);
    }
}
