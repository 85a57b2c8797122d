package com.beltetro.customview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Small image laid over a target view: the target is moved into a frame at its old place and the
 * badge sits above it, hidden until toggle shows it.
 */
public class BadgeIconView extends ImageView {
	public BadgeIconView(Context context, View target) {
		super(context);
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		FrameLayout container = new FrameLayout(context);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.removeView(target);
		parent.addView(container, index, lp);
		container.addView(target, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setVisibility(View.GONE);
		container.addView(this, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	/**
	 * 1 to 4 are the top-left, top-right, bottom-left and bottom-right corners; any other value
	 * keeps the badge in the centre of the target.
	 */
	public void setBadgePosition(int position) {
		int gravity;
		switch (position) {
		case 1:
			gravity = Gravity.LEFT | Gravity.TOP;
			break;
		case 2:
			gravity = Gravity.RIGHT | Gravity.TOP;
			break;
		case 3:
			gravity = Gravity.LEFT | Gravity.BOTTOM;
			break;
		case 4:
			gravity = Gravity.RIGHT | Gravity.BOTTOM;
			break;
		default:
			gravity = Gravity.CENTER;
		}
		((FrameLayout.LayoutParams) getLayoutParams()).gravity = gravity;
		requestLayout();
	}

	/**
	 * Shows a hidden badge and hides a shown one.
	 */
	public void toggle() {
		setVisibility(getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
