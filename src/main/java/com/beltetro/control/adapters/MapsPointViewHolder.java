/*
 * Caches the child views of one map list row: each getter looks its view up by id on first use and
 * keeps it, so later calls skip the search once the view has been found.
 */
package com.beltetro.control.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltetro.view.custom.R;

public class MapsPointViewHolder {
	private View mRow;
	private TextView title 		= null;
	private ImageView image 	= null;
	private ImageView imageArrow = null;
	    
	public MapsPointViewHolder(View row) {
		mRow = row; 
	}
	    
	public TextView getTitle() {
		if(title == null) {
			title = (TextView)mRow.findViewById(R.id.maps_elem);
		}
		return title;
	}
	
	public ImageView getImageArrow() {
		if(imageArrow == null) {
			imageArrow = (ImageView)mRow.findViewById(R.id.imgArrow);
		}
		return imageArrow;
	}
	
	
	public ImageView getImage() {
		if(image == null) {
			image = (ImageView)mRow.findViewById(R.id.img);
		}
		return image;
	}

}
