package com.evdavan.william.swipeflushview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh container around a list (ListView or ExpandableListView, directly or inside a
 * layout). Pulling down while the list is at its top "flushes" (OnFlushListener); dragging up
 * while the list is already at its bottom "loads" (OnLoadListener) once, until setLoading(false).
 * The list is the first visible AbsListView among the descendants.
 */
public class SwipeFlushView extends SwipeRefreshLayout {

    public interface OnFlushListener {
        void onFlush();
    }

    public interface OnLoadListener {
        void onLoad();
    }

    private final int touchSlop;
    private OnFlushListener onFlushListener;
    private OnLoadListener onLoadListener;
    private boolean loading;
    private float downY;

    public SwipeFlushView(Context context) {
        this(context, null);
    }

    public SwipeFlushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnFlushListener(OnFlushListener listener) {
        this.onFlushListener = listener;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.onLoadListener = listener;
    }

    public void setFlushing(boolean flushing) {
        setRefreshing(flushing);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Asks the list rather than the direct child, so a list wrapped in a layout that has been
     * scrolled down is scrolled back first instead of starting a flush.
     */
    @Override
    public boolean canChildScrollUp() {
        AbsListView list = findList(this);
        if (list != null) {
            return list.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (downY - ev.getY() > touchSlop) {
                    loadIfAtBottom();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Flushes as the finger lets go past the pull threshold (when the layout turns refreshing),
     * not when the spinner's settle animation ends, so a flush never waits on a drawn frame.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean wasFlushing = isRefreshing();
        boolean handled = super.onTouchEvent(ev);
        if (!wasFlushing && isRefreshing() && onFlushListener != null) {
            onFlushListener.onFlush();
        }
        return handled;
    }

    private void loadIfAtBottom() {
        if (onLoadListener == null || loading || isRefreshing()) {
            return;
        }
        AbsListView list = findList(this);
        if (list != null && !list.canScrollVertically(1)) {
            loading = true;
            onLoadListener.onLoad();
        }
    }

    private static AbsListView findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (child instanceof AbsListView) {
                return (AbsListView) child;
            }
            if (child instanceof ViewGroup) {
                AbsListView found = findList((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
