/*
 * Pages its children in a horizontal row, each childWidth wide. A Timer posts message 0 every
 * timerout ms, and the Handler then advances index, wrapping to 0, and scrolls to childWidth *
 * index. A touch pauses auto-advance. On release, a drag of more than 20 px steps one page with
 * wrap-around and restarts the timer, which is also restarted on attach and cancelled on detach.
 */
package com.evdavan.william.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.Timer;
import java.util.TimerTask;

public class BannerViewGroup extends ViewGroup {
	private BannerViewGroupLister lister;
	private Scroller scroller;
	/**
	 * index is the page shown, from 0 to child-1. downX is where the touch began, and lastX is the
	 * previous move position.
	 */
	private int downX,lastX,index=0;
	public int child,childHeight,childWidth;
	private Timer timer = new Timer();
	private boolean isAuto = true;
	public View newview;
	/**
	 * Delay and period of the auto-advance timer, in milliseconds.
	 */
	private int timerout=2000;
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				index++;
				if (index >= child) {
					index = 0;
					// On wrap-around, newview replaces the child at index 2 and is appended last.
					// This happens only while newview has no parent. Failures, such as fewer
					// children, are ignored.
					if (newview != null && newview.getParent() == null) {
						try{
							removeViewAt(2);
						}catch (Exception e){}
						try {
							addView(newview); 
						}catch(Exception e){}
					}
				}
				scrollTo(childWidth * index, 0);
			}
		};
	};

	public BannerViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		InitObj();
	}

	public BannerViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		InitObj(); 
	}

	public BannerViewGroup(Context context) {
		super(context); 
		InitObj();
	}

	public BannerViewGroupLister getLister() {
		return lister;
	}

	public void setLister(BannerViewGroupLister lister) {
		this.lister = lister;
	}
	
	public  void InitObj()
	{
		 scroller = new Scroller(getContext()); 
		startTimer();
	}
	
	public void startTimer()
	{
	 // Runs from the constructor, on attach and after each swipe, so the old timer is cancelled
	 // first; a cancelled Timer can't be rescheduled, hence the new one.
	 timer.cancel();
	 timer = new Timer();
	 timer.schedule(new TimerTask() {
			@Override
			public void run() { 
				// While isAuto is false, ticks are dropped rather than queued, so no page advances
				// build up during a touch.
				if(isAuto)handler.sendEmptyMessage(0); 
			}
		}, timerout, timerout);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startTimer();
	}

	@Override
	protected void onDetachedFromWindow() {
		timer.cancel();
		super.onDetachedFromWindow();
	}

	@Override
	public void computeScroll() {
		super.computeScroll(); 
		 if(scroller.computeScrollOffset()){
			 scrollTo(scroller.getCurrX(), 0);
			 invalidate();
		}
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec); 
		// Other methods read this cached count, so an added view counts only after the next
		// measure.
		child = getChildCount();
		if(child==0)
		{
			setMeasuredDimension(0, 0);
		}else{
			measureChildren(widthMeasureSpec, heightMeasureSpec);
			getChildAt(0);
			// Size comes from childWidth and childHeight, which this class never assigns, so they
			// must be set from outside; for example 3 children of 400 px give 1200.
			setMeasuredDimension(childWidth * child, childHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int xpos = 0;
		for (int i = 0; i < child; i++) {
			View childView = getChildAt(i);
			childView.layout(xpos, 0, xpos + childWidth, childHeight);
			xpos += childWidth;
		}
	}

	private int x;
	private boolean isClick;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isAuto=false; 
			if(!scroller.isFinished()){
				scroller.abortAnimation();
			}
			downX = lastX = (int) event.getX();
			isClick = true;
			break;
		case MotionEvent.ACTION_MOVE:
			x = (int) event.getX();
			// Negative delta, so the content follows the finger.
			scrollBy(-(x - lastX), 0);
			lastX = x;
			isClick = false;
			break;
		case MotionEvent.ACTION_UP: 
			if (!isClick) {
				x = (int) event.getX();
				// Drags of 20 px or less snap back to the current page; going from 300 down to 250
				// up moves 50 px left, so index grows.
				if (x - downX > 20) {
					index--;
					if (index < 0) {
						index = child - 1;
					}
				}
				else if(downX - x> 20)
				{
					index++;
					if(index>=child)
					{
						index=0;
					}
				}
				getScrollX();
				scrollTo(childWidth * index, 0);
				postInvalidate();
				startTimer();
			}
			isAuto = true;
			break;
		case MotionEvent.ACTION_CANCEL:
			isAuto = true;
			break;
		}
		// Consuming every event keeps the gesture's MOVE and UP events coming here.
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}
}
