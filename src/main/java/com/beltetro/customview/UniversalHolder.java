package com.beltetro.customview;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/*
 * Universal holder for ListViews adapters. 
 * Use it for the view holder pattern: create it for a row view,
 * store it with row.setTag(holder), and look up child views with
 * holder.getViewUsingId(id). Found views are cached by id.
 */

public class UniversalHolder {
  /**
   * Row view whose children are looked up.
   */
  private View mRow;
  private Map<Integer, View> localViewCache = 
				new HashMap<Integer, View>();
  
  public UniversalHolder(View row) {
    mRow = row;
  }
 
  /**
   * Ids not found are not cached, so each call looks them up again.
   */
  public View getViewUsingId(int id) {
	View view = localViewCache.get(id);
	if (view==null) {
		view = mRow.findViewById(id);
		if (view != null){
			localViewCache.put(id, view);
		}
	}
    return view;
  }
}
