/*
 * Shows ListItems fetched page by page from JSONHelper on one worker thread and appended on the
 * thread that built the adapter, whose Handler receives the results. loadItemsPart starts a fetch
 * of up to LIMIT items from cursor unless the end is reached or a fetch is running;
 * AsyncPageLoader fetches, then posts a UIRunner that adds new items, advances cursor and clears
 * the running flag. clearRequestParams restarts paging, and stop clears the flag so a fetch still
 * under way posts nothing. Rows show name, price and a picture loaded through
 * ImagesLoadingManager.
 */
package com.beltetro.control.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltetro.control.images.IImageChangeHandler;
import com.beltetro.control.images.ImagesLoadingManager;
import com.beltetro.customview.ViewHolder;
import com.beltetro.entity.ListItem;
import com.beltetro.utility.JSONHelper;
import com.beltetro.view.custom.R;
import com.beltetro.view.tabs.ITabbedViews;
import com.beltetro.view.updated.AbstractTabbedView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PagingAdapter extends ArrayAdapter<ListItem> {

	
	/**
	 * Page size: each fetch asks for at most 8 items, and a shorter page marks the end of the
	 * data.
	 */
	protected static final int LIMIT = 8;
	protected LayoutInflater mInflater;
	protected ImagesLoadingManager iloader;
	private final AsyncPageLoader asyncLoader = new AsyncPageLoader();
	/**
	 * Offset of the next page, advanced by the size of each page received.
	 */
	protected int cursor = 0;	
	/**
	 * Set once a page comes back short or null; loadItemsPart then does nothing until
	 * clearRequestParams resets it.
	 */
	protected boolean isReached = false;
	private JSONHelper helper = new JSONHelper();
	private int parentId;
	private ITabbedViews folder; 
	private String searchText;
	private List<String> usedImageUrls = new ArrayList<String>(); 
	
	public List<String> getUsedImageUrls() {
		return this.usedImageUrls;
	}
	
	public static interface ILoadingCallback {
		void onPreDataLoaded();
		void onDataLoaded();
	}
	
	public PagingAdapter (final Context context, List<ListItem> items, 
			int resource, int textViewResourceId, LayoutInflater mInflater, 
			ImagesLoadingManager iloader, int parentId, ILoadingCallback cb, ITabbedViews folder) { 
					  
		super(context, resource, textViewResourceId, items);
		this.mInflater = mInflater;
		this.iloader = iloader;
		this.parentId = parentId;
		this.folder = folder;
		this.handler = new Handler();
		this.cb		 = cb;
		this.items = items;
		// One worker thread, so page fetches run one at a time in submission order.
		executorService = Executors.newFixedThreadPool(1);		
	}
	
	protected Handler handler;
	private ILoadingCallback cb;
	protected List<ListItem> items;
	ExecutorService executorService;
		
	public void loadItemsPart() {
		// Example: with isReached false and no fetch running, the flag is set, onPreDataLoaded
		// fires and the loader is submitted; a second call before the page arrives sees the flag
		// and returns.
		if( !this.isReached && !asyncLoader.isRunningThread()) {
			boolean isAlreadyRunning = false;
			synchronized(AsyncPageLoader.class) {
				// The flag is read again under the lock so that, of two calls passing the outer
				// test together, only the one that saw it clear submits.
				isAlreadyRunning = asyncLoader.isRunningThread();
				asyncLoader.isRunning = true;
			}
			if(!isAlreadyRunning) {
				if(cb != null) {
					cb.onPreDataLoaded();
				}
				executorService.submit(asyncLoader);
			}
		}
	}
	
	private class AsyncPageLoader implements Runnable {	
		
		private boolean isRunning = false;

		public AsyncPageLoader() {
			
		}
		
		public void run() {
			List<ListItem> page = helper.getItems(parentId, cursor, LIMIT, searchText);			
			if(isRunning) {
				//Run on UI thread; it clears isRunning once the page is added, so the next load
				// starts from the advanced cursor.
				handler.post(new UIRunner(page));
			}
		}
		
		private boolean isRunningThread() {
			return this.isRunning;
		}		
	}	
	
	private class UIRunner implements Runnable {			
		
		private List<ListItem> page = null;
		
		private UIRunner(List<ListItem> page) {
			this.page = page;
		}
		
		public void run() {
			synchronized(PagingAdapter.class) {
				// A page of fewer than LIMIT items, or none, marks the end.
				if( page == null || page.size() < LIMIT )  {
					isReached = true;
				}
				if(cb != null) {
					// onDataLoaded fires before the new items are added to the adapter.
					cb.onDataLoaded();
				}
				if(page != null) {
					for(ListItem point : page) {
						if(!containItem(items, point)) {
							// add goes through ArrayAdapter into the same list passed to the
							// constructor and kept in items, so later entries of this page are
							// checked against earlier ones.
							add(point);
						}
					}
					// Example: a full page of 8 from cursor 16 moves it to 24, even if some
					// entries were skipped as duplicates.
					cursor += page.size();
				}
				asyncLoader.isRunning = false;
			}
		}
		
		/**
		 * indexOf finds the first entry equal by ListItem.equals; it counts as a duplicate only
		 * when its name also matches, two null names included.
		 */
		private boolean containItem(List<ListItem> items, ListItem item) {
			boolean contains = false;
			int index = items.indexOf(item);
			if(index != -1) {
				ListItem old = items.get(index);
				String oldName = old.getName();
				String newName = item.getName();				
				if(oldName == null && newName == null || oldName != null && oldName.equals(newName)) {
					contains = true;
				}
			}
			return contains;
		}
	}
	
	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}	
	
	/**
	 * Resets paging for a fresh query: the next fetch starts at offset 0 with empty search text
	 * and the end flag cleared.
	 */
	public void clearRequestParams() {
		cursor = 0;
		isReached = false;
		this.searchText = "";	
	}	
	
	public void stop() {
		// Only a fetch in progress is cancelled: onDataLoaded ends the loading state, and the
		// cleared flag makes a run() still fetching skip posting its page.
		synchronized(AsyncPageLoader.class) {
			if(asyncLoader.isRunningThread()) {
				if(cb != null) {
					cb.onDataLoaded();
				}
				asyncLoader.isRunning = false;
			}			
		}
	}
	
	public View getView(int position, View convertView,  ViewGroup parent) { 
		ListItem item = getItem(position);
		 
		if(convertView==null) {
			convertView = mInflater.inflate(R.layout.list, null);
			ViewHolder holder = new ViewHolder(convertView);            
		    convertView.setTag(holder); 
		}
		if (item != null) {
			
			ViewHolder holder = (ViewHolder)convertView.getTag();
			TextView title = holder.getTitle();
			if (title != null) {
				String name = item.getName();
				title.setText(name);
			}

			TextView detail = holder.getDetail();
			if(item.getPrice() > 0) {           	
				detail.setText(String.format("%d \u0420\u00a0", (int)item.getPrice()));
			} else {
				detail.setText("");
			}
			final ImageView image = holder.getImage();        
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			final String url = item.getPictureUrl();
			// Clears the recycled image first so the old picture is not shown while the new one
			// loads, and tags it with the item so that late pictures of an earlier item are dropped.
			image.setImageDrawable(null);
			image.setTag(item);
			if(item.hasPicture()) {
				image.setImageBitmap(item.getPicture());
			} else {			
				if(url != null && url.length() != 0 && !url.equals("null")) {
					// The handler casts folder to AbstractTabbedView, so the folder given to the
					// constructor must be one whenever pictures arrive by URL.
					IImageChangeHandler changeHandler = new IImageChangeHandler() {
						
						@Override
						public void presentationChanged(Bitmap presentation) {						
							// Before drawing, the handler checks that the row still shows this item,
							// then asks the view to redraw this position.
							if(image.getTag() == item) {
								image.setImageBitmap(presentation);
								((AbstractTabbedView)folder).requestToInvalidate(position);
							}
						}
					};
					iloader.registerHandler(url, changeHandler, getContext());
					if (!this.usedImageUrls.contains(url)) {
					   this.usedImageUrls.add(url);
					}
				} else {
					// Items with no usable URL get the loader's default image.
					iloader.initUsingDefaultImage(image);
				}
			}
		}
		return convertView;
	}

	
	public int getCount() {
		return items.size();
	}
	
}
