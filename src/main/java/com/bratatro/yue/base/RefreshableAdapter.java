/*
 * Extends the quick-adapter base with a one-shot refresh flag that decides whether the next batch
 * of loaded items replaces the list or is appended to it, for pull-to-refresh combined with paged
 * loading.
 */
package com.bratatro.yue.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public abstract class RefreshableAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    private boolean refreshing = false;

    public RefreshableAdapter(int layoutResId) {
        super(layoutResId);
    }

    public RefreshableAdapter(int layoutResId, @Nullable List<T> data) {
        super(layoutResId, data);
    }

    public RefreshableAdapter(@Nullable List<T> data) {
        super(data);
    }

    // Replaces the data after a refresh, otherwise appends it
    public void refreshData(@NonNull List<T> newData) {
        // The flag is cleared here, so after setRefreshing(true) only the next call replaces the
        // list. For example, a refresh followed by two page loads gives replace, append, append.
        if (this.refreshing) {
            this.refreshing = false;
            setNewData(newData);
            disableLoadMoreIfNotFullPage();
            return;
        }
        super.addData(newData);
    }

    public boolean getRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }
}
