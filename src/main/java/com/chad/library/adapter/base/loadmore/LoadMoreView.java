/*
 * Base for a list footer with loading, failure and end views. Subclasses supply the layout and the
 * three view ids. setLoadMoreStatus stores a status, and convert applies it to the holder of a
 * footer built from that layout. A separate end-gone flag is stored for callers and read through
 * isLoadEndMoreGone.
 */
package com.chad.library.adapter.base.loadmore;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Holds a state from 1 to 4 and a boolean flag; convert(holder) uses the state to pick which of the three
 * views gets true.
 */
public abstract class LoadMoreView {
    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FAIL = 3;
    public static final int STATUS_END = 4;
    /**
     * Starts at STATUS_DEFAULT. setLoadMoreStatus stores any value without checking its range.
     */
    private int mLoadMoreStatus = STATUS_DEFAULT;
    /**
     * Set by setLoadMoreEndGone. It is read back by isLoadEndMoreGone, which may override it, and
     * by isLoadEndGone, which does not.
     */
    private boolean mLoadMoreEndGone = false;

    @LayoutRes
    public abstract int getLayoutId();

    /**
     * Unlike the end view, the loading and fail ids are passed to the holder without a zero check.
     */
    @IdRes
    protected abstract int getLoadingViewId();

    @IdRes
    protected abstract int getLoadFailViewId();

    @IdRes
    protected abstract int getLoadEndViewId();

    public void setLoadMoreStatus(int i) {
        this.mLoadMoreStatus = i;
    }

    public int getLoadMoreStatus() {
        return this.mLoadMoreStatus;
    }

    public void convert(BaseViewHolder baseViewHolder) {
        // State 1 passes false for all three views, and states 2, 3 and 4 pass true to exactly one
        // of them. Any other state leaves the holder untouched.
        switch (this.mLoadMoreStatus) {
            case STATUS_DEFAULT:
                visibleLoading(baseViewHolder, false);
                visibleLoadFail(baseViewHolder, false);
                visibleLoadEnd(baseViewHolder, false);
                return;
            case STATUS_LOADING:
                visibleLoading(baseViewHolder, true);
                visibleLoadFail(baseViewHolder, false);
                visibleLoadEnd(baseViewHolder, false);
                return;
            case STATUS_FAIL:
                visibleLoading(baseViewHolder, false);
                visibleLoadFail(baseViewHolder, true);
                visibleLoadEnd(baseViewHolder, false);
                return;
            case STATUS_END:
                visibleLoading(baseViewHolder, false);
                visibleLoadFail(baseViewHolder, false);
                visibleLoadEnd(baseViewHolder, true);
                return;
            default:
                return;
        }
    }

    private void visibleLoading(BaseViewHolder baseViewHolder, boolean visible) {
        // Passes the flag on unchanged; the holder's setGone decides what true and false do to the
        // view.
        baseViewHolder.setGone(getLoadingViewId(), visible);
    }

    private void visibleLoadFail(BaseViewHolder baseViewHolder, boolean visible) {
        baseViewHolder.setGone(getLoadFailViewId(), visible);
    }

    private void visibleLoadEnd(BaseViewHolder baseViewHolder, boolean visible) {
        int id = getLoadEndViewId();
        // A view id of 0 means this view is not provided
        if (id != 0) {
            baseViewHolder.setGone(id, visible);
        }
    }

    /**
     * Final, like isLoadEndMoreGone, so subclasses cannot change how the flag is stored.
     */
    public final void setLoadMoreEndGone(boolean value) {
        this.mLoadMoreEndGone = value;
    }

    public final boolean isLoadEndMoreGone() {
        // With no third view (id 0) this always returns true, whatever setLoadMoreEndGone stored.
        if (getLoadEndViewId() == 0) {
            return true;
        }
        return this.mLoadMoreEndGone;
    }

    /**
     * Returns the stored flag without checking the end view id. With id 0 and the flag false, this
     * returns false while isLoadEndMoreGone returns true.
     */
    @Deprecated
    public boolean isLoadEndGone() {
        return this.mLoadMoreEndGone;
    }
}
