/*
 * Base class for tab content views built on a LinearLayout. A tab folder calls init, which stores
 * the folder, arguments, tab name and activity, then runs the subclass's interpretArguments before
 * onCreate, so onCreate can rely on already parsed arguments. initBadge draws a price badge onto
 * the tab control and redraws it on every basket change through one shared listener; onDestroy
 * removes that listener. Subclasses also implement onDestroyCaches to drop cached data.
 */
package com.beltetro.view.updated;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltetro.control.BasketManager;
import com.beltetro.control.IListenable;
import com.beltetro.view.custom.App;
import com.beltetro.view.custom.R;
import com.beltetro.view.tabs.ITabFolder;
import com.beltetro.view.tabs.ITabbedViews;

import java.io.Serializable;

public abstract class AbstractTabbedView extends LinearLayout implements ITabbedViews {
	
	/**
	 * Kept in a field so the same instance is passed to both addValueChangeListener and
	 * removeValueChangeListener.
	 */
	private IListenable.IValueChangeListener listener = new IListenable.IValueChangeListener(){
		public void doHandleChanging() {
			updateDrawables();
		}
	};
	
	private static final int DEFAULT_CORNER_RADIUS_DIP = 8;
	private static final int DEFAULT_TEXT_COLOR = Color.WHITE;
	private static final int DEFAULT_BADGE_COLOR = Color.parseColor("#CCFF0000");
	
	protected Context context;
	protected ITabFolder tabFolder;
	protected Serializable [] arguments;
	protected String tabName;
	private LayerDrawable currentDrawable;
	private Activity activity;

	public AbstractTabbedView(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * onCreate receives the Context given to the constructor, not the activity passed here.
	 */
	public void init(Serializable [] arguments, ITabFolder tabFolder, String tabName, Activity activity){
		this.tabFolder = tabFolder;
		this.arguments = arguments;
		this.tabName = tabName;
		this.activity = activity;
		interpretArguments();
		onCreate(context);
	}
	
	public Activity getActivity(){
		return activity;
	}
	
	
	public void setActivity(Activity activity){
		this.activity = activity;
	}
	abstract void onCreate(Context cont);
	abstract void interpretArguments();
	
	/**
	 * Empty by default; CategoryListView overrides it to redraw one visible row.
	 */
	public void requestToInvalidate(int pos){
		
	}
	
	/**
	 * Only removes the badge listener added by initBadge; a subclass removes the listeners it adds
	 * itself.
	 */
	public void onDestroy(){
		BasketManager basketManager = BasketManager.getInstance();
		basketManager.removeValueChangeListener(listener);
	}
	
	/**
	 * Converts dip to pixels and truncates, e.g. 8 dip at density 1.5 gives 12 px.
	 */
	private int dipToPixels(int dip) {
		Resources r = getResources();
		float px = TypedValue.applyDimension(
		    TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
		return (int)px;
	}

	/**
	 * Needs init to have run first, since tabFolder is used here. It draws the badge once now,
	 * then again on each basket change.
	 */
	public void initBadge() {
		BasketManager basketManager = BasketManager.getInstance();
		updateDrawables();
		basketManager.addValueChangeListener(listener);
		tabFolder.getTabControl().invalidate();
	}

	/**
	 * The casts assume both layers are BitmapDrawables, which holds because only this method
	 * builds currentDrawable.
	 */
	private void updateDrawables(){
		if (currentDrawable != null){ 
			BitmapDrawable d0 = (BitmapDrawable) currentDrawable.getDrawable(0);
			BitmapDrawable d1 = (BitmapDrawable) currentDrawable.getDrawable(1);
			
			d0.getBitmap().recycle();
			d1.getBitmap().recycle();
					
		}
		final ViewGroup tControl = tabFolder.getTabControl();
		// Expects the tab control's child at index 1 to be a TextView. The badge goes in its
		// bottom compound drawable slot, and the existing left drawable is kept.
		final TextView view = (TextView) tControl.getChildAt(1);
		BasketManager basketManager = BasketManager.getInstance();
		String pString = basketManager.getBasket().getPriceString();
		// A null, empty or "0" price string shows the mini_stub drawable instead of a badge.
		if (pString == null || pString.length()==0 || pString.equals("0")){
			view.setCompoundDrawablesWithIntrinsicBounds(view.getCompoundDrawables()[0], null, null, App.getContext().getResources().getDrawable(R.drawable.mini_stub));
			tControl.invalidate();
		}else{
			
	
			int r = dipToPixels(DEFAULT_CORNER_RADIUS_DIP);
			
			float[] radii = {r, r, r, r, r, r, r, r };
			
			// create the text that fits inside the background
	
			
			Paint paint = new Paint();
			
			// Width is the text measured at the Paint's default text size plus 5 px, at least 20.
			// For example, text measuring 12 px gives 17, which is raised to 20. Height is fixed
			// at 15 px.
			int badgeWidth = (int) (paint.measureText(pString) + 5);
			badgeWidth = Math.max(badgeWidth, 20);
			Bitmap textBitmap = Bitmap.createBitmap(badgeWidth, 15, Bitmap.Config.ARGB_8888);
			Canvas textCanvas = new Canvas(textBitmap);
	
			// configure the paint for the text
			paint.setStyle(Paint.Style.FILL);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setColor(DEFAULT_TEXT_COLOR);
			paint.setTextSize(10);
	
			// draw the text into the bitmap
			textCanvas.drawText(pString, textBitmap.getWidth()/2, textBitmap.getHeight() * 3 / 4,
			               paint);
			
			//-- create the background with the defined rounded corner
			
			final Bitmap backgroundBitmap = Bitmap.createBitmap(badgeWidth, 15, Bitmap.Config.ARGB_8888);
			final Canvas backgroundCanvas = new Canvas(backgroundBitmap);
			Paint backPaint = new Paint();
			backPaint.setStyle(Paint.Style.FILL);
			backPaint.setColor(DEFAULT_BADGE_COLOR);
			RectF backgroundRect = new RectF(0,0,badgeWidth,15);
			backgroundCanvas.drawRoundRect(backgroundRect,  r, r , backPaint);
			
			//-- sets the complete drawable into the desired area
	
			currentDrawable = new LayerDrawable(
					new Drawable[] { new BitmapDrawable(backgroundBitmap), new BitmapDrawable(textBitmap) });
			
			view.setCompoundDrawablesWithIntrinsicBounds(view.getCompoundDrawables()[0], null, null, currentDrawable);		
			tControl.invalidate();
		}
	}


	public abstract void onDestroyCaches();
}
