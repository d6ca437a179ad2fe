/*
 * Lets a ListView inside a scrolling parent share drags: on press the list claims the gesture, on
 * each move the direction since the last event picks an edge check, and the parent may intercept
 * again only when the list sits at that edge or the finger lifts.
 */
package com.evdavan.william.viewadapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 用于优化ScollView和ListView嵌套一起的滑屏事件冲突
 */
public class ScollListView extends ListView {

	public ScollListView(Context context) {
		super(context);
	}

	public ScollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScollListView(Context context, AttributeSet attrs, int defStyle,
			int styleRes) {
		super(context, attrs, defStyle, styleRes);
	}

	/**
	 * Y of the previous DOWN or MOVE event, so the direction is judged step by step.
	 */
	float y = 0;

	/**
	 * 事件分发：
	 * <p>
	 * 1、向上滑动时，当listview在底部时，允许父视图拦截事件 即
	 * requestDisallowInterceptTouchEvent(false)
	 * <p>
	 * 2、向下滑动时，当listview在顶部时，允许父视图拦截事件 即
	 * requestDisallowInterceptTouchEvent(false)
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			y = event.getY();
			// listview事件获得
			getParent().requestDisallowInterceptTouchEvent(true);
			break;

		case MotionEvent.ACTION_MOVE:
			// Finger moving up, e.g. from 500 to 480: test whether the last item's bottom is
			// already inside the view; an unchanged Y falls through to the top check.
			if (y > event.getY()) {
				// 判断listview已经到底部
				if (getCount() > 0
						&& (getLastVisiblePosition() == getCount() - 1)
						&& getHeight() >= getChildAt(getLastVisiblePosition()
								- getFirstVisiblePosition()).getBottom()) {
					getParent().requestDisallowInterceptTouchEvent(false);
				} else {
					// listview事件获得
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			} else {
				// 判断listview已经到顶部
				if (getCount() > 0
						&& getFirstVisiblePosition() == 0
						&& (getChildAt(getFirstVisiblePosition()).getTop() == 0)) {
					getParent().requestDisallowInterceptTouchEvent(false);
				} else {
					// listview事件获得
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			y = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			// 交还父视图事件拦截
			getParent().requestDisallowInterceptTouchEvent(false);
		}
		// Always forwarded, so the list still scrolls whatever the parent was allowed.
		return super.dispatchTouchEvent(event);
	}
}
