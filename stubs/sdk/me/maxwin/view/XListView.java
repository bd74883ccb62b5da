// Stand-in for XListView on PLA (me.maxwin.view), which is not served: a multi-column list with pull-down refresh
// and pull-up load-more callbacks. It has no header or footer views.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;

import com.huewu.pla.lib.internal.PLA_AbsListView;

/**
 * The first layout calls onHeaderViewGlobalLayout once (where lists start their automatic first
 * load, startRefresh(true)). A pull down at the top of the list starts a refresh asked by the user
 * (onRefresh(false)); a pull up, or a scroll that comes to rest, at the bottom starts a load-more
 * while that is enabled. Each stays running until stopRefresh / stopLoadMore.
 */
public class XListView extends PLA_AbsListView {
    private static final int PULL_DP = 50;

    private IXListViewListener listener;
    private PLA_AbsListView.OnScrollListener customScroll;
    private boolean pullRefresh = true;
    private boolean pullLoad;
    private boolean refreshing;
    private boolean loading;
    private boolean laidOut;
    private float downY;

    public interface IXListViewListener {
        void onRefresh(boolean auto);

        void onLoadMore();

        void onHeaderViewGlobalLayout();
    }

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(1);
        super.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                if (customScroll != null) customScroll.onScrollStateChanged(XListView.this, state);
                if (state == SCROLL_STATE_IDLE && atBottom()) startLoadMore();
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (customScroll != null) customScroll.onScroll(XListView.this, first, visible, total);
            }
        });
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (laidOut || listener == null) return;
                laidOut = true;
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                listener.onHeaderViewGlobalLayout();
            }
        });
    }

    public void setXListViewListener(IXListViewListener l) {
        listener = l;
    }

    public void setCustomOnScrollListener(PLA_AbsListView.OnScrollListener l) {
        customScroll = l;
    }

    public void setColumnCount(int columns) {
        setNumColumns(columns);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefresh = enable;
    }

    /** Turning load-more on also ends the load in progress: callers that page call only this. */
    public void setPullLoadEnable(boolean enable) {
        pullLoad = enable;
        if (enable) loading = false;
    }

    /** Nothing more to load: load-more stays off until setPullLoadEnable(true). */
    public void setFootViewNull() {
        pullLoad = false;
    }

    /** The time of the last refresh, for a header label; this stand-in has no header to show it. */
    public void setRefreshTime(String time) {
    }

    public void startRefresh(boolean auto) {
        refreshing = true;
        if (listener != null) listener.onRefresh(auto);
    }

    public void stopRefresh() {
        refreshing = false;
    }

    public void stopLoadMore() {
        loading = false;
    }

    private void startLoadMore() {
        if (!pullLoad || loading || refreshing || listener == null) return;
        loading = true;
        listener.onLoadMore();
    }

    private boolean atTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    private boolean atBottom() {
        return getCount() > 0 && getLastVisiblePosition() >= getCount() - 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            float pull = PULL_DP * getResources().getDisplayMetrics().density;
            float dy = ev.getY() - downY;
            if (dy > pull && pullRefresh && !refreshing && atTop()) {
                startRefresh(false);
            } else if (-dy > pull && atBottom()) {
                startLoadMore();
            }
        }
        return super.onTouchEvent(ev);
    }
}
