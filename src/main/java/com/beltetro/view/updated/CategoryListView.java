/*
 * Shows a paged list of the child items of a parent id taken from the tab arguments. Further parts
 * load as the user scrolls to the end, with a progress view shown during each load. Items with
 * children open another CategoryListView for that item, and leaves open a DishView. A search
 * handler registered with the CommonTabActivity toggles a search box; submitting text restarts the
 * adapter with that text. onDestroy unregisters the handler, and the options menu adds a search
 * entry that calls the activity's onSearchRequested.
 */
package com.beltetro.view.updated;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beltetro.control.adapters.PagingAdapter;
import com.beltetro.control.images.ImagesLoadingManager;
import com.beltetro.entity.ListItem;
import com.beltetro.utility.JSONHelper;
import com.beltetro.view.custom.R;
import com.beltetro.view.tabs.CommonTabActivity;
import com.beltetro.view.tabs.IHasMenu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategoryListView extends AbstractTabbedView 
				implements IHasMenu {
	public static final int IDM_UPDATE=101;
	public static final int SEARCH_LABEL_ID=102;
	public static final int IDM_CHANGE=102;
	/**
	 * Parent id passed to the adapter; it stays 0 when no Integer argument is given.
	 */
	int id = 0;
	private List<ListItem> items;
	private JSONHelper helper;
	private PagingAdapter adapter;
	private LayoutInflater mInflater;
	ImagesLoadingManager iloader;
	private LinearLayout progressHolder;
	private ListView customListView;
	
	private final PagingAdapter.ILoadingCallback itemLoadingCB = new PagingAdapter.ILoadingCallback(){
		// Set by onPreDataLoaded and cleared by onDataLoaded, so it links the two callbacks of one
		// load.
		private View progressView;

		public void onPreDataLoaded() {
			if (progressHolder != null){
				// With a non-null root, inflate attaches the layout to progressHolder and returns
				// progressHolder itself, so progressView refers to the holder.
				progressView = mInflater.inflate(R.layout.progress, progressHolder);
				View label = progressHolder.findViewById(R.id.pr_label);
				if (label instanceof TextView){
					((TextView)label).setText("In progress...");
				}
				CategoryListView.this.requestLayout();
				
			}
		}

		public void onDataLoaded() {
			if (progressHolder != null){
				// Drops the progress layout that onPreDataLoaded added.
				progressHolder.removeAllViews();
				if (progressView != null){
					progressView.destroyDrawingCache();
					progressView = null;
				}
			}
			CategoryListView.this.requestLayout();
		}};
	
			
	public CategoryListView(Context context) {
		super(context);
	}

	@Override
	void interpretArguments() {
		if (arguments != null) {
			// Non-Integer elements are skipped and the last Integer wins, e.g. {5, "x", 7} gives
			// id 7.
			for (Serializable el : arguments) {
				if (el instanceof Integer) {
					this.id = (Integer) el;
				}
			}
		}
	}
	
	private CommonTabActivity.ISearchEventHandler handler = new CommonTabActivity.ISearchEventHandler(){

		public void performSearching() {
			// Does nothing if the activity has no search_box_place view. An empty placeholder gets
			// the search box inflated into it; a filled one is emptied, so each call toggles the
			// box.
			View sBox = getActivity().findViewById(R.id.search_box_place);
			if (sBox != null){
				if (((ViewGroup)sBox).getChildCount() == 0){
					View parent = mInflater.inflate(R.layout.search_t_box, (ViewGroup) sBox);
					final EditText editText = (EditText) parent.findViewById(R.id.search_text);
					editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
					editText.setOnEditorActionListener(new TextView.OnEditorActionListener(){

						public boolean onEditorAction(TextView textView,
								int actionId, KeyEvent keyEvent) {
							
							if (actionId == EditorInfo.IME_ACTION_SEARCH){
								CharSequence sequence = textView.getText();
							 	
							 	InputMethodManager mm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							 	mm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							 	performSearchRequest(sequence);
							}
							// Returning false lets the default editor action handling run as well.
							return false;
						}
					});
					invalidate();
				}else{
					((ViewGroup)sBox).removeAllViews();

					invalidate();
				}
			}
		}};
	
	/**
	 * Order: stop any running load, reset request parameters, set the new text, empty the list,
	 * then load a part with the new text.
	 */
	private void performSearchRequest(CharSequence sequence){
		adapter.stop();
		adapter.clearRequestParams();	
		adapter.setSearchText(sequence.toString());
		adapter.clear();
		adapter.loadItemsPart();
		
	}
	
	public void onDestroyCaches() {
		if (adapter != null){
			List<String> urls = adapter.getUsedImageUrls();
			if (iloader!= null){
				for(String url : urls){
					iloader.clearCache(url);
				}
			}
		}
	}
	
	
	
	@Override
	public void onCreate(final Context cont) {
		mInflater = (LayoutInflater) cont.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.categories_layout, this);
		((CommonTabActivity) getActivity()).addSearchHandler(handler);
		
		iloader = ImagesLoadingManager.getInstance(cont);
		
		Log.i(getClass().getSimpleName(), "Parent id "+id);
		
		helper = new JSONHelper();
		progressHolder = (LinearLayout) findViewById(R.id.forprogress);
		
		customListView = (ListView) findViewById(R.id.customList);
		adapter = new PagingAdapter(cont, new ArrayList<ListItem>(), R.layout.list, R.id.title
				, mInflater, iloader, id, itemLoadingCB, this);
		customListView.setAdapter(adapter);
		customListView.setTextFilterEnabled(true);
		customListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
            	
            	
            	ListItem item = adapter.getItem(position);
            	// Whether an item has children comes from JSONHelper.isLeaf, not from the item's
            	// own flag.
            	boolean hasChildren =  !helper.isLeaf(item);
            	Class clz;
            	if (hasChildren){
            		clz=CategoryListView.class;
            	}else{
            		clz = DishView.class;
            	}
            	tabFolder.switchTabView(clz, tabName, new Serializable[]{new Integer(item.getId())},  tabName);
            }
		});
		if (customListView.getCount()>0){
			customListView.setSelection(0);
		}
		
		customListView.setOnScrollListener(new AbsListView.OnScrollListener(){

			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				
			}

			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// load the next page once the end of the list is visible
				int visibleEnd = firstVisibleItem+visibleItemCount;
				// Loads another part whenever the last visible row reaches the end. For example,
				// first 10 + visible 8 = 18 >= total 18 triggers a load. This check runs on every
				// scroll callback while the end stays visible.
				if (visibleEnd >= totalItemCount){
					adapter.loadItemsPart();
				}
				
			}});
		
		
		this.forceLayout();
   	 	customListView.refreshDrawableState();
	}

	
	@Override
	public void requestToInvalidate(int pos) {
		super.requestToInvalidate(pos);
		// pos indexes the ListView's current child views, not adapter positions; a null child is
		// skipped.
		View childAt = customListView.getChildAt(pos);
		if (childAt != null){
			childAt.invalidate();
		}
	}
	
	public void onDestroy(){
		super.onDestroy();
		((CommonTabActivity) getActivity()).removeSearchHandler(handler);
	}

	
	public boolean onCreateMenu(Menu menu) {
		if (menu != null){
			// Looks up the item by id first, so repeated calls don't add a second search entry.
			MenuItem found = menu.findItem(SEARCH_LABEL_ID);
			if (found == null){
				menu.add(0,SEARCH_LABEL_ID, 0, "Искать").setIcon(R.drawable.search_ico);
			}
		}
		return true;
	}
	
	/**
	 * Returns true only for the search item, after asking the activity to start a search.
	 */
	public boolean onItemSelected(int featureId, MenuItem item) {
		boolean ret = false;
		if (item.getItemId() == SEARCH_LABEL_ID){
			getActivity().onSearchRequested();
			ret = true;
		}
		return ret;
	}

}
