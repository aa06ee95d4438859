// Stand-in for SmartRefreshLayout (not served), written from the app's calls: a pull-to-refresh
// container for one content view. Pulling down while the content is at its top opens the header
// and, past the trigger height, starts a refresh; pulling up at its bottom does the same for load
// more. The listeners are told, the header or footer stays open until the finish calls.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private static DefaultRefreshHeaderCreator sHeaderCreator;
    private static DefaultRefreshFooterCreator sFooterCreator;

    private final int triggerHeight;
    private final int touchSlop;
    private View header;
    private View footer;
    private View content;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableLoadMore = true;
    private boolean noMoreData;
    private boolean refreshing;
    private boolean loading;
    private float downY;
    /** +1 while pulling the header down, -1 while pulling the footer up, 0 otherwise. */
    private int dragging;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        triggerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        sHeaderCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        sFooterCreator = creator;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child from the layout file is the content; it takes the height the header and footer leave.
        if (getChildCount() > 0) {
            content = getChildAt(0);
            content.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        Context context = getContext();
        header = sHeaderCreator != null ? sHeaderCreator.createRefreshHeader(context, this).getView()
                : new ClassicsHeader(context);
        footer = sFooterCreator != null ? sFooterCreator.createRefreshFooter(context, this).getView()
                : new ClassicsFooter(context);
        addView(header, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addView(footer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
    }

    /** Opens the header and starts a refresh as if pulled; false while one is already running. */
    public boolean autoRefresh() {
        if (refreshing || loading) {
            return false;
        }
        startRefresh();
        return true;
    }

    public void finishRefresh() {
        finishRefresh(true);
    }

    /** Closes the header; success only tells how the refresh ended. */
    public void finishRefresh(boolean success) {
        refreshing = false;
        // The header closes at once, with no animation. SmartRefreshLayout animates it shut, and
        // its classic header first shows whether the refresh succeeded.
        setOpenHeight(header, 0);
    }

    public void finishLoadMore() {
        finishLoadMore(true);
    }

    public void finishLoadMore(boolean success) {
        loading = false;
        // The footer closes at once and success is ignored. The library animates the footer shut
        // and passes success on to the footer.
        setOpenHeight(footer, 0);
    }

    /** Closes the footer; pulling up loads no more until the next refresh. */
    public void finishLoadMoreWithNoMoreData() {
        finishLoadMore(true);
        noMoreData = true;
    }

    private void startRefresh() {
        refreshing = true;
        noMoreData = false;
        setOpenHeight(header, triggerHeight);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        loading = true;
        setOpenHeight(footer, triggerHeight);
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
    }

    private static void setOpenHeight(View view, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }

    /** Starts a pull when the finger moved past the slop and the content can't scroll that way. */
    private boolean startsDrag(float y) {
        float dy = y - downY;
        if (refreshing || loading || content == null || Math.abs(dy) <= touchSlop) {
            return false;
        }
        if (dy > 0 && !content.canScrollVertically(-1)) {
            dragging = 1;
        } else if (dy < 0 && enableLoadMore && !noMoreData && !content.canScrollVertically(1)) {
            dragging = -1;
        }
        return dragging != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                return dragging != 0 || startsDrag(ev.getY());
            default:
                return dragging != 0;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging != 0 || startsDrag(ev.getY())) {
                    int pulled = (int) Math.abs(ev.getY() - downY) / 2;
                    setOpenHeight(dragging > 0 ? header : footer, pulled);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging != 0) {
                    View pulledView = dragging > 0 ? header : footer;
                    boolean triggered = ev.getActionMasked() == MotionEvent.ACTION_UP
                            && pulledView.getLayoutParams().height >= triggerHeight;
                    setOpenHeight(pulledView, 0);
                    if (triggered && dragging > 0) {
                        startRefresh();
                    } else if (triggered) {
                        startLoadMore();
                    }
                    dragging = 0;
                }
                return true;
            default:
                return true;
        }
    }
}
