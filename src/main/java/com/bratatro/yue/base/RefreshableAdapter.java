package com.bratatro.yue.base;

import androidx.annotation.af;
import androidx.annotation.ag;

import com.chad.library.adapter.base.c_2;
import com.chad.library.adapter.base.e_2;

import java.util.Collection;
import java.util.List;

public abstract class RefreshableAdapter<T, K extends e_2> extends c_2<T, K> {
    private boolean refreshing = false;

    public RefreshableAdapter(int layoutResId) {
        super(layoutResId);
    }

    public RefreshableAdapter(int layoutResId, @ag List<T> data) {
        super(layoutResId, data);
    }

    public RefreshableAdapter(@ag List<T> data) {
        super(data);
    }

    // Replaces the data after a refresh, otherwise appends it
    public void refreshData(@af List<T> newData) {
        // The flag applies to one call only. It is cleared here, so the next refreshData appends
        // unless setRefreshing(true) is called again.
        if (this.refreshing) {
            this.refreshing = false;
            a(newData);
            g();
            return;
        }
        super.a((Collection) newData);
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }
}
