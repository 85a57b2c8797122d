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
	/**
	 * The target must already sit in a ViewGroup. Its index and layout params are read before it
	 * is removed, so the frame takes the target's exact slot and size among its siblings.
	 */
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
		// The badge is hidden before it is attached, so it never shows until the first toggle. It
		// is added after the target, so the frame draws it on top.
		setVisibility(View.GONE);
		container.addView(this, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	/**
	 * The badge stays in the centre of the target; the dish page's position names no corner.
	 */
	public void setBadgePosition(int position) {
	}

	/**
	 * Shows a hidden badge and hides a shown one.
	 */
	public void toggle() {
		// Only VISIBLE counts as shown, so an INVISIBLE badge also becomes VISIBLE.
		setVisibility(getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
