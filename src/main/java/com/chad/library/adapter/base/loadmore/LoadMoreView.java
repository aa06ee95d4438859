package com.chad.library.adapter.base.d;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Holds a state from 1 to 4 and a boolean flag; a(holder) uses the state to pick which of the three
 * views gets true.
 */
public abstract class a {
    public static final int a = 1;
    public static final int b = 2;
    public static final int c = 3;
    public static final int d = 4;
    /**
     * Starts at state 1. a(int) stores any value without checking its range.
     */
    private int e = 1;
    private boolean f = false;

    @LayoutRes
    public abstract int d();

    @IdRes
    protected abstract int e();

    @IdRes
    protected abstract int f();

    @IdRes
    protected abstract int g();

    public void a(int i) {
        this.e = i;
    }

    public int a() {
        return this.e;
    }

    public void a(BaseViewHolder baseViewHolder) {
        // State 1 passes false for all three views, and states 2, 3 and 4 pass true to exactly one
        // of them. Any other state leaves the holder untouched.
        switch (this.e) {
            case 1:
                a(baseViewHolder, false);
                b(baseViewHolder, false);
                c(baseViewHolder, false);
                return;
            case 2:
                a(baseViewHolder, true);
                b(baseViewHolder, false);
                c(baseViewHolder, false);
                return;
            case 3:
                a(baseViewHolder, false);
                b(baseViewHolder, true);
                c(baseViewHolder, false);
                return;
            case 4:
                a(baseViewHolder, false);
                b(baseViewHolder, false);
                c(baseViewHolder, true);
                return;
            default:
                return;
        }
    }

    private void a(BaseViewHolder baseViewHolder, boolean gone) {
        baseViewHolder.setGone(e(), gone);
    }

    private void b(BaseViewHolder baseViewHolder, boolean gone) {
        baseViewHolder.setGone(f(), gone);
    }

    private void c(BaseViewHolder baseViewHolder, boolean gone) {
        int id = g();
        // A view id of 0 means this view is not provided
        if (id != 0) {
            baseViewHolder.setGone(id, gone);
        }
    }

    public final void a(boolean value) {
        this.f = value;
    }

    public final boolean b() {
        // With no third view (id 0) this always returns true, whatever a(boolean) stored.
        if (g() == 0) {
            return true;
        }
        return this.f;
    }

    @Deprecated
    public boolean c() {
        return this.f;
    }
}
