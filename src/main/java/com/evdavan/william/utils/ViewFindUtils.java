/*
 * Caches child lookups in a SparseArray kept as the root view's tag, so repeated hold calls for
 * one id skip findViewById; find always looks up directly.
 */
package com.evdavan.william.utils;

import android.util.SparseArray;
import android.view.View;

public class ViewFindUtils {

	/**
	 * 
	 * @param view 根布局
	 * @param id  View ID
	 * @return View
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View>T hold(View view, int id) {
	// Any tag other than null or a SparseArray makes this cast throw.
	SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
	
	if (viewHolder == null) {
	viewHolder = new SparseArray<View>();
	
	view.setTag(viewHolder);
	}
	
	View childView = viewHolder.get(id);
	
	if (childView == null) {
	childView = view.findViewById(id);

	viewHolder.put(id, childView);
	}
	
	return (T) childView;
	}
	
	public static <T extends View>T find(View view, int id)
	{
	return (T) view.findViewById(id);
	}
	
}
