package com.beltetro.customview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltetro.view.custom.R;

/**
 * Holder for a catalogue row: finds each child view once on first access and caches it.
 */
public class ViewHolder {
	private View mRow;
	private TextView title = null;
	private TextView detail = null;
	private ImageView image = null;

	/**
	 * The holder is bound to one row for its life, and the cached views belong to that row only.
	 */
	public ViewHolder(View row) {
		mRow = row;
	}

	public TextView getTitle() {
		// Null also means "not looked up yet", so a row without this id is searched again on every
		// call.
		if (title == null) {
			title = (TextView) mRow.findViewById(R.id.title);
		}
		return title;
	}

	public TextView getDetail() {
		if (detail == null) {
			detail = (TextView) mRow.findViewById(R.id.detail);
		}
		return detail;
	}

	public ImageView getImage() {
		if (image == null) {
			image = (ImageView) mRow.findViewById(R.id.img);
		}
		return image;
	}
}
